package com.belsatec.android.io.vobject;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 行単位の vObject パーサ／ビルダの共通部。<br>
 * 解析結果（プロパティ名 → 値）の保持と、CHARSET / ENCODING パラメータの解釈、
 * QUOTED-PRINTABLE / BASE64 のデコード、QUOTED-PRINTABLE のエンコードを行う。
 */
public class DraroRexCommon extends DraroRexConstants
{
    /**
     * 解析結果。キーはプロパティ名（大文字）、値はデコード済みの文字列。
     */
    protected HashMap<String, String> mHashMapProperty = new HashMap<String, String>();

    /**
     * MIME (RFC 822) 形式の日時。例 "Thu, 17 Dec 2026 02:03:41 +0000"
     */
    private static final String MIME_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private static final int COPY_BUFFER_SIZE = 8192;

    /**
     * 解析結果を取得する。
     * @param key プロパティ名
     * @return 値。無い場合は null
     */
    public String get(String key)
    {
        return mHashMapProperty.get(key);
    }

    /**
     * 解析結果の一覧。
     */
    public Set<Map.Entry<String, String>> entrySet()
    {
        return mHashMapProperty.entrySet();
    }

    /**
     * パラメータ付きのプロパティを解釈し、デコードした値を格納する。<br>
     * 例 "SUMMARY;CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE" と "=82=A0" から
     * "SUMMARY" → "あ" を格納する。名前が matchingList に無ければ何もしない。
     * @param propertyName プロパティ名とパラメータ（大文字）
     * @param propertyData ':' 以降の値
     * @param matchingList 格納するプロパティ名の一覧
     * @param defaultCharset CHARSET が無い場合の文字セット
     * @param defaultEncoding ENCODING が無い場合のエンコード
     */
    protected void parsePropertyCharsetDecode(String propertyName, String propertyData,
            String[] matchingList, String defaultCharset, String defaultEncoding)
    {
        String[] params = propertyName.split(PARAM_SEPARATOR);
        String name = params[0].trim();

        for (String matching : matchingList)
        {
            if (matching.equals(name))
            {
                String charset = getParamValue(params, CHARSET, defaultCharset);
                String encode = getParamValue(params, ENCODING, defaultEncoding);

                mHashMapProperty.put(name, getDecodeData(propertyData, charset, encode));
                break;
            }
        }
    }

    /**
     * "CHARSET=SHIFT_JIS" から "SHIFT_JIS" を返す。後ろに ';' で続くパラメータは含めない。
     */
    protected String getCharset(String param)
    {
        return getValue(param);
    }

    /**
     * "ENCODING=QUOTED-PRINTABLE" から "QUOTED-PRINTABLE" を返す。
     */
    protected String getEncode(String param)
    {
        return getValue(param);
    }

    /**
     * プロパティ名のパラメータから ENCODING を返す。
     * @param propertyName プロパティ名とパラメータ
     * @param defaultCharset 文字セット（エンコードの判定には使わない）
     * @param defaultEncoding ENCODING が無い場合の値
     */
    protected String getEncodeType(String propertyName, String defaultCharset, String defaultEncoding)
    {
        String[] params = propertyName.split(PARAM_SEPARATOR);
        return getParamValue(params, ENCODING, defaultEncoding);
    }

    /**
     * 値をデコードする。
     * @param data 値（QUOTED-PRINTABLE / BASE64 ならエンコードされたまま）
     * @param charset 文字セット名。解釈できなければ Shift_JIS
     * @param encode "QUOTED-PRINTABLE"、"BASE64"、それ以外はエンコード無し
     * @return デコードした文字列
     */
    protected String getDecodeData(String data, String charset, String encode)
    {
        Charset chrset = toCharset(charset);

        if (QUOTED_PRINTABLE.equalsIgnoreCase(encode))
        {
            return new String(decodeQuotedPrintable(data, chrset), chrset);
        }
        if (BASE64.equalsIgnoreCase(encode))
        {
            return new String(Base64.decode(data, Base64.DEFAULT), chrset);
        }
        // The reader has already decoded the text as Shift_JIS; other charsets are decoded
        // again from the same bytes.
        Charset sjis = Charset.forName(ENCODE_SJIS);
        if (chrset.equals(sjis))
        {
            return data;
        }
        return new String(data.getBytes(sjis), chrset);
    }

    /**
     * Shift_JIS のバイト列を QUOTED-PRINTABLE にする。制御文字、0x7F 以上と '=' を
     * "=XX" にする。行は折り返さない（行単位のパーサが 1 行で読むため）。
     * 例 "あ=1" → "=82=A0=3D1"
     */
    public static String encodeQuotedPrintable(String data)
    {
        byte[] bytes = data.getBytes(Charset.forName(ENCODE_SJIS));
        StringBuilder builder = new StringBuilder();

        for (byte b : bytes)
        {
            int c = b & 0xFF;
            if ((c < 0x20) || (c >= 0x7F) || (c == '='))
            {
                builder.append(EQUAL);
                builder.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
                builder.append(Character.toUpperCase(Character.forDigit(c & 0x0F, 16)));
            }
            else
            {
                builder.append((char)c);
            }
        }

        return builder.toString();
    }

    /**
     * 日時を MIME (RFC 822) 形式の文字列にする。
     * @param timeMili 1970-01-01 UTC からのミリ秒
     * @param timeZoneId タイムゾーン ID。null なら端末の既定
     * @return 例 "Thu, 01 Jan 1970 00:00:00 +0000"
     */
    public static String timeMiliToMimeString(long timeMili, String timeZoneId)
    {
        SimpleDateFormat format = new SimpleDateFormat(MIME_DATE_FORMAT, Locale.US);
        if (timeZoneId != null)
        {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }

        return format.format(new Date(timeMili));
    }

    /**
     * 入力ストリームの終わりまでを出力ストリームへ写す。どちらも閉じない。
     * @return 写したバイト数
     */
    protected long copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        long total = 0;
        int length;

        while ((length = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, length);
            total += length;
        }
        out.flush();

        return total;
    }

    private static String getParamValue(String[] params, String paramName, String defaultValue)
    {
        for (int index = 1; index < params.length; index++)
        {
            String param = params[index].trim();
            if (param.toUpperCase(Locale.US).startsWith(paramName + EQUAL))
            {
                return getValue(param);
            }
        }
        return defaultValue;
    }

    private static String getValue(String param)
    {
        int start = param.indexOf(EQUAL);
        int end = param.indexOf(PARAM_SEPARATOR, start);
        if (end < 0)
        {
            end = param.length();
        }
        return param.substring(start + 1, end).trim();
    }

    private static Charset toCharset(String charset)
    {
        try
        {
            return Charset.forName(charset);
        }
        catch (RuntimeException e)
        {
            // unknown or illegal name: the default below
        }
        return Charset.forName(ENCODE_SJIS);
    }

    /**
     * "=XX" をバイトに戻す。'=' で終わる行（ソフト改行）はつなげる。それ以外の文字は
     * chrset のバイトのまま。
     */
    private static byte[] decodeQuotedPrintable(String data, Charset chrset)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = data.length();

        for (int index = 0; index < length; index++)
        {
            char c = data.charAt(index);
            if (c == '=')
            {
                int high = (index + 1 < length) ? Character.digit(data.charAt(index + 1), 16) : -1;
                int low = (index + 2 < length) ? Character.digit(data.charAt(index + 2), 16) : -1;
                if ((high >= 0) && (low >= 0))
                {
                    out.write((high << 4) | low);
                    index += 2;
                    continue;
                }
                // soft line break: '=' at the end of the data or before CR/LF
                int next = index + 1;
                if ((next < length) && (data.charAt(next) == '\r'))
                {
                    next++;
                }
                if ((next < length) && (data.charAt(next) == '\n'))
                {
                    next++;
                }
                if ((next == length) || (next > index + 1))
                {
                    index = next - 1;
                    continue;
                }
                // any other '=' is kept as it is
                out.write(c);
            }
            else if (c < 0x80)
            {
                out.write(c);
            }
            else
            {
                byte[] bytes = String.valueOf(c).getBytes(chrset);
                out.write(bytes, 0, bytes.length);
            }
        }

        return out.toByteArray();
    }
}
