/*
 * Builds the dialogs used by SecureContainerActivity: a password entry prompt and a set-password
 * prompt, both tied to a dx session, plus a message box. Each prompt is configured through bn's
 * fields, finished with a(), and returned so that the caller can keep it in promptDialog.
 * SecureContainerEvent is the message type that SecureContainerActivity's onEventMainThread
 * dispatches on by its type code.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.dx;

public final class SecureContainerHelper
{

    public SecureContainerHelper()
    {
    }

    /**
     * Hides two of bn's fields and uses d for the password hint; a non-null error is shown on d.
     * PinSubmitListener receives the dialog, the session and the parent, and cancel goes to
     * CloseClickListener.
     */
    public static bn createPasswordDialog(Activity parent, dx info, String error)
    {
        bn pinDialog = new bn(parent);
        pinDialog.c.setVisibility(8);
        pinDialog.e.setVisibility(8);
        pinDialog.b.setText(LanguageStrings.getInstance().containerLogin);
        pinDialog.d.setHint(LanguageStrings.getInstance().password);
        if(error != null)
            pinDialog.d.setError(error);
        pinDialog.g.setText(LanguageStrings.getInstance().loginButton);
        pinDialog.g.setOnClickListener(new PinSubmitListener(pinDialog, info, parent));
        pinDialog.h.setText(LanguageStrings.getInstance().cancel);
        pinDialog.h.setOnClickListener(new CloseClickListener());
        pinDialog.a();
        return pinDialog;
    }

    /**
     * Unlike createPasswordDialog, a non-null error is attached to e, the field with the confirm
     * hint, and d keeps the password hint. Confirmation goes to ChangePasswordClickListener.
     */
    public static bn createLockedDialog(Activity parent, dx info, String error)
    {
        bn pinDialog = new bn(parent);
        pinDialog.b.setText(LanguageStrings.getInstance().setContainerPassword);
        StringBuffer explanation = new StringBuffer();
        // The text is LanguageStrings.getInstance().explanationLength, the literal " 8", a CRLF line break, then LanguageStrings.getInstance().containerComplex.
        explanation.append(LanguageStrings.getInstance().explanationLength).append(" 8\r\n").append(LanguageStrings.getInstance().containerComplex);
        String explanationText = explanation.toString();
        pinDialog.d.setHint(LanguageStrings.getInstance().password);
        pinDialog.e.setHint(LanguageStrings.getInstance().confirm);
        pinDialog.c.setText(explanationText);
        if(error != null)
            pinDialog.e.setError(error);
        pinDialog.g.setText(LanguageStrings.getInstance().loginButton);
        pinDialog.g.setOnClickListener(new ChangePasswordClickListener(pinDialog, info, parent));
        pinDialog.h.setText(LanguageStrings.getInstance().cancel);
        pinDialog.h.setOnClickListener(new ConfirmClickListener());
        pinDialog.a();
        return pinDialog;
    }

    /**
     * Does nothing if the parent is finishing. Otherwise the bottom flag is passed to the OK
     * button's BooleanEventClickListener.
     */
    public static void showMessage(Activity parent, String text, boolean bottom)
    {
        if(!parent.isFinishing())
        {
            bn.a(parent, LanguageStrings.getInstance().secureContainer, text, LanguageStrings.getInstance().ok, new BooleanEventClickListener(bottom), null, null);
        }
    }

    /**
     * Public, mutable fields whose meaning depends on type. Messages use text and flag, type 10005
     * reads position and latest, and type 10006 reads only position.
     */
    public static final class SecureContainerEvent
    {
        public int type;
        public String text;
        public boolean flag;
        public int position;
        public boolean latest;

        public SecureContainerEvent(int type)
        {
            flag = false;
            this.type = type;
        }

        public SecureContainerEvent(int type, String text, boolean flag)
        {
            this.flag = false;
            this.type = type;
            this.text = text;
            this.flag = flag;
        }

        public SecureContainerEvent(int type, int position, boolean latest)
        {
            flag = false;
            this.type = type;
            this.position = position;
            this.latest = latest;
        }

        /**
         * Fixes the type at 20002, which SecureContainerActivity routes to showMessage with flag
         * false.
         */
        public SecureContainerEvent(String message)
        {
            flag = false;
            type = 20002;
            text = message;
        }
    }
}
