package com.renmeno.android.lib;

public final class MDAntiVirus$AVEvent {
}
