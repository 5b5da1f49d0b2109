package drarorex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

//
// [概要]
//   vObject の型を示す構造体です。
//   .
// [説明]
//   .
// [備考]
//   .
//
public class VObjectDefinition
{
	public int code;				// vObject のコード(種別を示す値です)
	public String symbol;			// vObject のシンボル("BEGIN:"以降の文字列です)
	/**
	 * Keyed by symbol, so a lookup by code has to scan every entry.
	 */
	private HashMap<String, PropertyDefinition> props;	// vObject が持ちうるプロパティ(シンボルがキー)
	
	// プロパティ型コードの順序
	protected ArrayList<Integer> propOrder;

	// [機能]
	//   コンストラクタ。
	//   コンストラクタです。
	public VObjectDefinition()
	{
		this.code = 0;
		this.symbol = "";
		this.props = new HashMap<>();
		this.propOrder = new ArrayList<Integer>();
	}

	// [機能]
	//   コンストラクタ。
	//   コンストラクタです。
	// [仕様]
	//   前提：ポインタは有効なものが渡されること。
	//   動作：引数をそのままコピーします。配列はその内容がそのままコピーされます。
	//         ポインタそのものはコピーされません。配列の要素数は props に null か、
	//         コードが 65535 であるモノが現れるまでとします。
	//   事後条件：コピーされました。
	// [引数]
	//   arg1	vObject の種別コード
	//   arg2	vObject の種別文字列("BEGIN:"以降の文字列です。"VCARD"など)
	//   arg3	vObject で持ちうるプロパティの配列
	// [返値]
	//   .
	// [例外]
	//   .
	protected VObjectDefinition(int code, String symbol, PropertyDefinition[] props)
	{
		int idx, len;
		PropertyDefinition prp;
		
		this.code = code;
		// A null symbol leaves the field null rather than the empty string the no-argument
		// constructor sets.
		if(symbol != null) this.symbol = new String(symbol);
		this.props = new LinkedHashMap<>();
		this.propOrder = new ArrayList<Integer>();

		len = 0;
		if(props != null) len = props.length;
		
		for(idx = 0; idx < len; idx++)
		{
			// Copying stops at the first null or sentinel (code 65535); any entries after it are
			// ignored.
			if(props[idx] == null) break;
			if(props[idx].code == 65535) break;		// 番兵
			prp = new PropertyDefinition();
			// The map holds a new PropertyDefinition, not the array element itself.
			props[idx].copyTo(prp);
			// A repeated symbol replaces the earlier map entry; propOrder records each code once,
			// so the properties of a code are written once.
			this.props.put(prp.symbol, prp);
			if(!this.propOrder.contains(prp.code)) this.propOrder.add(prp.code);
		}
	}

	// [機能]
	//   プロパティ型を追加します。
	//   プロパティ型のシンボルは vObject 内で重複していてはいけません。
	// [仕様]
	//   前提：PropertyDefinition は有効なものが渡されること。
	//   動作：同一シンボルのモノが設定済みなら何もしません。
	//   事後条件：設定しました。
	// [引数]
	//   arg1	PropertyDefinition へのポインタ
	// [返値]
	//   true  ... 設定しました(null が渡された場合も true です)。
	//   false ... 設定しませんでした(同一シンボルが既にあります)。
	// [例外]
	//   .
	public boolean addPrpDef(PropertyDefinition prp)
	{
		boolean ret = true;
		if(prp != null)
		{
			if(this.props.containsKey(prp.symbol)) ret = false;
			else this.props.put(prp.symbol, prp);
		}
		return ret;
	}

	// [機能]
	//   このオブジェクトの内容をコピーします。
	//   このオブジェクトの内容をコピーします。
	// [仕様]
	//   前提：コピーする内容の格納先がnewなどにより確保されていること。
	//         (null が渡された場合は何もしません)
	//   動作：コードとシンボルをコピーし、プロパティ型は複製して格納します。
	//         プロパティ型コードの順序はコピーしません。
	//   事後条件：コピーされました。
	// [引数]
	//   arg1	内容を格納するVObjectDefinitionポインタ
	// [返値]
	//   .
	// [例外]
	//   .
	protected void copyTo(VObjectDefinition dst)
	{
		if(dst == null) return;

		dst.code = this.code;
		dst.symbol = new String(this.symbol);
		// Property definitions already in dst are dropped before the copies are added.
		dst.props.clear();
		Set<Map.Entry<String, PropertyDefinition>> entries = this.props.entrySet();
		Iterator<Map.Entry<String, PropertyDefinition>> it = entries.iterator();
		while(it.hasNext())
		{
			Map.Entry<String, PropertyDefinition> entry = it.next();
			PropertyDefinition newprpdef = new PropertyDefinition();
			entry.getValue().copyTo(newprpdef);
			dst.props.put(newprpdef.symbol, newprpdef);
		}
	}

	// [機能]
	//   PropertyDefinition をコードで検索します。
	// [仕様]
	//   動作：該当する型を返します(type への参照を返します)。
	//   事後条件：検索しました。
	// [引数]
	//   arg1	PropertyDefinition の コード
	// [返値]
	//   PropertyDefinition の参照(該当なしならnullです)。
	// [例外]
	//   .
	public PropertyDefinition findPropByCode(int code)
	{
		PropertyDefinition ret = null;
		
		Set<Map.Entry<String, PropertyDefinition>> entries = this.props.entrySet();
		Iterator<Map.Entry<String, PropertyDefinition>> it = entries.iterator();
		while(it.hasNext())
		{
			Map.Entry<String, PropertyDefinition> entry = it.next();
			PropertyDefinition curr_prp = entry.getValue();
			// Table entries keep their order, so if two properties share a code, the first in
			// the table is returned (TITLE, not [InternetShortcut], for VBKM code 33).
			if(curr_prp.code == code)
			{
				ret = curr_prp;
				break;
			}
		}
		
		return ret;
	}
	
	// [機能]
	//   PropertyDefinition をシンボルで検索します。
	// [仕様]
	//   動作：該当する型を返します(type への参照を返します)。
	//   事後条件：検索しました。
	// [引数]
	//   arg1	PropertyDefinition の シンボル
	// [返値]
	//   PropertyDefinition の参照(該当なしならnullです)。
	// [例外]
	//   .
	public PropertyDefinition findPropBySymbol(String symbol)
	{
		PropertyDefinition ret;
		
		if(this.props.containsKey(symbol)) ret = this.props.get(symbol);
		else ret = null;
		
		return ret;
	}

}
