/*
 * Holds app-wide static font settings: fixed base sizes for four text roles and a signed size
 * offset. SetFont records the chosen level and derives that offset from it.
 */
package com.vellefen.sinaweibo.utils;

public class FontConfig {
	public final static int FONT_SMALL = 0;
	public final static int FONT_NORMAL = 1;
	public final static int FONT_LAGER = 2;
	public final static int FONT_LARGEST = 3;

	public static float Font_User_Screen_Name_Value = 16f;
	public static float Font_State_Content_Value = 16f;
	public static float Font_User_Verified_Value = 16f;
	public static float Font_State_Retweeted_Content_Value = 14f;

	public static int fontType;
	public static int lastFontType = FONT_NORMAL;

	public static float fontChangeValue = 0f;

	/**
	 * The offset is reset to 0 first, so FONT_NORMAL or any unrecognised level gives no change;
	 * FONT_SMALL gives -2, FONT_LAGER 1 and FONT_LARGEST 2.
	 */
	public static void SetFont(int mfontType) {
		fontChangeValue = 0f;
		fontType = mfontType;
		if (fontType == FONT_SMALL)
			fontChangeValue = -2f;
		else if (fontType == FONT_LAGER)
			fontChangeValue = 1f;
		else if (fontType == FONT_LARGEST)
			fontChangeValue = 2f;
	}

}
