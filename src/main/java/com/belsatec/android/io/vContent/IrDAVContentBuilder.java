package com.belsatec.android.io.vContent;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 共有されたテキストコンテントを送信用ファイルに変換するクラスです。
 */
public class IrDAVContentBuilder
{
	/**
	 * 共有されたタイトルとテキストをHTMLファイルに書き込みます。
	 * The text keeps its line breaks as &lt;br&gt;; a null title or text is written as empty.
	 * @param context コンテキスト
	 * @param file 出力ファイル
	 * @param title タイトル
	 * @param text テキスト
	 * @return 0:成功 -1:失敗
	 */
	public int creatFileForSharedContent(Context context, File file, String title, String text)
	{
		String htmlTitle = TextUtils.htmlEncode(title == null ? "" : title);
		String htmlText = TextUtils.htmlEncode(text == null ? "" : text)
				.replace("\r\n", "\n").replace("\n", "<br>\r\n");
		String html = "<html>\r\n<head>\r\n"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\r\n"
				+ "<title>" + htmlTitle + "</title>\r\n</head>\r\n<body>\r\n"
				+ "<h1>" + htmlTitle + "</h1>\r\n<p>" + htmlText + "</p>\r\n"
				+ "</body>\r\n</html>\r\n";

		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(html.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch(IOException e)
		{
			return -1;
		}
		return 0;
	}
}
