/*
 * Builds a vMessage 1.1 text. The constructor opens BEGIN:VMSG with its VERSION line; the append
 * methods add lines to the shared StringBuilder in call order and return this for chaining;
 * toString closes the object on a copy.
 */
package com.belsatec.android.io.vobject;

// -------------------------------------------
// クラス名　　	：DraroRexVMessageBuilder
//
// 概要			：vMsg作成
// -------------------------------------------
public class DraroRexVMessageBuilder extends DraroRexCommon {
    private static final String TAG = "Dc3pVobjVMessageBuilder";
    private static final boolean DBG = false;

    private StringBuilder mBuilder; // 文字列を生成するためのビルダー

    public DraroRexVMessageBuilder() {

        mBuilder = new StringBuilder();

        mBuilder.append("BEGIN:VMSG\r\n");
        mBuilder.append("VERSION:1.1\r\n");
    }

	/**
	 * The value is written as given; null becomes the text "null".
	 */
	public DraroRexVMessageBuilder appendXirmcStatus(String status) {
		mBuilder.append("X-IRMC-STATUS");
		mBuilder.append(":");
		mBuilder.append(status);
		mBuilder.append("\r\n");
        return this;
    }

	public DraroRexVMessageBuilder appendXirmcType(String type) {
		mBuilder.append("X-IRMC-TYPE");
		mBuilder.append(":");
		mBuilder.append(type);
		mBuilder.append("\r\n");
        return this;
    }

	// 渡された文字列をそのままVENVで囲んで追加する
	public DraroRexVMessageBuilder appendVenv(String venv) {
		// The venv text must end in CRLF itself, because END:VENV follows it with no separator;
		// for example "A" gives "BEGIN:VENV\r\nAEND:VENV\r\n".
		mBuilder.append("BEGIN:VENV\r\n");
		mBuilder.append(venv);
		mBuilder.append("END:VENV\r\n");
        return this;
    }

	/**
	 * Appended with no name and no line end, so the caller supplies complete lines, including
	 * CRLF.
	 */
	public DraroRexVMessageBuilder appendOptionalString(String option) {
		mBuilder.append(option);
        return this;
    }

    /**
     * END:VMSG goes on a copy, so each call gives the same text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(mBuilder);
        builder.append("END:VMSG\r\n");

        return builder.toString();
    }
}
