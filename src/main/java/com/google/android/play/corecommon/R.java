package com.google.android.play.corecommon;

/** Compile time resource ids. */
public final class R {

  private R() {}

  /** Compile time style resource ids. */
  public static final class style {
    private style() {}

    public static int Theme_PlayCore_Transparent = 2132018033;
  }
}
