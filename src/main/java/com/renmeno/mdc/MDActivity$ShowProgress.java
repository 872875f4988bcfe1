package com.renmeno.mdc;

public final class MDActivity$ShowProgress
{
    /**
     * True opens one progress dialog; false dismisses it if open.
     */
    public boolean visible = false;

    public MDActivity$ShowProgress(boolean visible)
    {
        this.visible = visible;
    }
}
