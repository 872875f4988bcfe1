package com.renmeno.mdc;

import android.app.Activity;
import android.support.v7.bn;
import android.support.v7.ca;
import android.support.v7.dx;

public final class SecureContainerHelper
{

    public SecureContainerHelper()
    {
    }

    /**
     * Builds and shows the password prompt. The caller keeps the returned dialog so a second one
     * is not stacked.
     */
    public static bn createPasswordDialog(Activity parent, dx info, String error)
    {
        bn pinDialog = new bn(parent);
        pinDialog.c.setVisibility(8);
        pinDialog.e.setVisibility(8);
        pinDialog.b.setText(ca.a().bl);
        pinDialog.d.setHint(ca.a().g);
        if(error != null)
            pinDialog.e.setError(error);
        pinDialog.g.setText(ca.a().b);
        pinDialog.g.setOnClickListener(new PinSubmitListener(pinDialog, info, parent));
        pinDialog.h.setText(ca.a().ah);
        pinDialog.h.setOnClickListener(new CloseClickListener());
        pinDialog.a();
        return pinDialog;
    }

    /**
     * Builds and shows the locked-container prompt. It is returned so the caller holds at most one
     * prompt.
     */
    public static bn createLockedDialog(Activity parent, dx info, String error)
    {
        bn pinDialog = new bn(parent);
        pinDialog.b.setText(ca.a().bo);
        StringBuffer explanation = new StringBuffer();
        // The text is ca.a().w, the literal " 8", a CRLF line break, then ca.a().bs.
        explanation.append(ca.a().w).append(" 8\r\n").append(ca.a().bs);
        String explanationText = explanation.toString();
        pinDialog.d.setHint(ca.a().g);
        pinDialog.e.setHint(ca.a().q);
        pinDialog.c.setText(explanationText);
        if(error != null)
            pinDialog.e.setError(error);
        pinDialog.g.setText(ca.a().b);
        pinDialog.g.setOnClickListener(new ChangePasswordClickListener(pinDialog, info, parent));
        pinDialog.h.setText(ca.a().ah);
        pinDialog.h.setOnClickListener(new ConfirmClickListener());
        pinDialog.a();
        return pinDialog;
    }

    public static void showMessage(Activity parent, String text, boolean bottom)
    {
        // No dialog is shown for an activity that is finishing, since its window is going away.
        if(!parent.isFinishing())
        {
            bn.a(parent, ca.a().bf, text, ca.a().ag, new BooleanEventClickListener(bottom), null, null);
        }
    }
}
