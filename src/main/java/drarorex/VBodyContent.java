/*
 * Collects the raw bytes of a mail body in one growing buffer, one addCont call at a time, and can
 * pick the From, Subject, To and Date header values out of calls whose bytes begin with those
 * prefixes. The two-argument addCont forwards with parsing turned off. onBuild later writes the
 * whole buffer out as one VBODY property, so every addCont call has to come before the build for
 * its bytes to appear in the output.
 */
package drarorex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * VBODY_CONTENT要素。
 * メールに含まれる本文を示す。
 * 本要素ではマルチパートやエンコーディングは無視して、
 * 単一のバイト配列として扱う。
 */
public class VBodyContent implements IVObjectElement
{
	/**
	 * Header matching decodes bytes as US-ASCII; bytes outside that range become replacement
	 * characters rather than throwing.
	 */
	private static final Charset ASCII_CHRSET = Charset.forName("US-ASCII");
	
	/**
	 * コンテナの親
	 */
	protected VObject parent;
	
	/**
	 * 送信元
	 */
	public String mailFrom = "";
	
	/**
	 * 送信先
	 */
	public String mailTo = "";
	
	/**
	 * 題名
	 */
	public String subject = "";
	
	/**
	 * 日付／時刻
	 */
	public String date = "";
	
	/**
	 * Holds every byte written by addCont in call order; both toByteArray and onBuild read the
	 * whole buffer from here.
	 */
	private ByteArrayOutputStream strm = new ByteArrayOutputStream();
	
	/**
	 * コンテンツを追加する。
	 * @param cont 追加するバイト配列
	 * @param length 追加対象の有効なバイト数
	 * @param parse 内容をパースするか（メールの場合はtrue、それ以外はfalse）
	 */
	public void addCont(byte[] cont, int length, boolean parse)
	{
		if( cont == null || (length<=0) )
		{
			return;
		}
		// Clamps to the array size, e.g. a 10-byte array passed with length 20 writes only 10
		// bytes.
		if( length > cont.length ) length = cont.length;
		
		// Bytes are buffered before any parsing, so header lines stay in the body output as well.
		strm.write(cont, 0, length);
		
		// パースの必要がない場合は抜ける。
		if( !parse ) return;
		{
			// Each call is treated as one line, e.g. "From: a@b" has length 9 > 6, and
			// substring(6) drops the prefix plus the following space, leaving "a@b".
			String line = new String(cont, 0, length, ASCII_CHRSET);
			int lineLength = line.length();
			if( line.startsWith("From:") && (lineLength>6) )
			{
				mailFrom = line.substring(6);
			}
			else if( line.startsWith("Subject:") && (lineLength>9) )
			{
				subject = line.substring(9);
			}
			else if( line.startsWith("To:") && (lineLength>4) && (mailTo == "") )
			{
				mailTo = line.substring(4);
			}
			else if( line.startsWith("Date:") && (lineLength>6) )
			{
				date = line.substring(6);
			}
		}
	}
	
	/**
	 * コンテンツを追加する。
	 * @param cont 追加するバイト配列
	 * @param length 追加対象の有効なバイト数
	 */
	public void addCont(byte cont[], int length)
	{
		if( cont == null || (length<=0) )
		{
			return;
		}
		
		if( length > cont.length ) length = cont.length;
		
		addCont(cont, length, false);
	}
	
	/**
	 * コンテンツを返す。
	 * @return コンテンツ
	 */
	public byte[] toByteArray(){ return strm.toByteArray(); }
	
	@Override
	public EVObjectElementTypes getType()
	{return EVObjectElementTypes.VBodyContents;}

	@Override
	public void onBuild(VObjectBuilderSub builder, IPropertyCustomBuilder customPrpBuilder) throws Exception
	{
		if( builder == null )return;
		
		// The VBODY property wraps the complete buffer between the begin and end calls.
		builder.buildBeginProperty(VObjectDefinitionTable.VOBJDEFID_VBODY);
		byte[] bytes = strm.toByteArray();
		builder.buildVBodyContent(bytes, bytes.length);
		builder.buildEndProperty();
	}

}
