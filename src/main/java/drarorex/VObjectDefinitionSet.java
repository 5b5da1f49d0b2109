package drarorex;

import java.util.ArrayList;

//
// [概要]
//   vObject 定義のセット(VObjectDefinition のコードの集まり)を示します。
//   .
// [説明]
//   .
// [備考]
//   .
//
public class VObjectDefinitionSet
{
	public int code;		// コード(VObjectDefinitionTable.VOBJDEFSETID_* を参照してください)
	public String name;		// vObjectの型名(vCard,vCalendarなど)
	
	// 属しているvObjectの型コード(VObjectDefinition のコードです)
	private ArrayList<Integer> vobjDefs;

	// [機能]
	//   コンストラクタ。
	//   コンストラクタです。
	public VObjectDefinitionSet()
	{
		this.code = 0;
		this.vobjDefs = new ArrayList<Integer>();
	}

	// [機能]
	//   コンストラクタ。
	//   コンストラクタです。
	// [仕様]
	//   前提：ポインタは有効なものが渡されること。
	//   動作：配列に含まれる vObjectDef のコードを登録します。配列の要素数は
	//         vobjDefs に null か、コードが 65535 であるモノが現れるまでとします。
	//   事後条件：登録されました。
	// [引数]
	//   arg1    セットのコード
	//   arg2    セットの名前
	//   arg3    セットに属する vObjectDef の配列
	// [返値]
	//   .
	// [例外]
	//   .
	protected VObjectDefinitionSet(int setcode, String name, VObjectDefinition[] vobjDefs)
	{
		int idx, len;
		this.code = setcode;
		this.name = name;
		this.vobjDefs = new ArrayList<Integer>();
		len = 0;
		if(vobjDefs != null) len = vobjDefs.length;

		for(idx = 0; idx < len; idx++)
		{
			// Registration stops at the first null or sentinel (code 65535); only the codes are
			// kept, not the definitions.
			if(vobjDefs[idx] == null) break;
			if(vobjDefs[idx].code == 65535) break;		// 番兵
			this.vobjDefs.add(vobjDefs[idx].code);
		}
	}

	// vObjectDef のコード配列から生成します
	protected VObjectDefinitionSet(int setcode, int[] vobjTypeDefs)
	{
		// Unlike the array-of-definitions form, name stays null, and every value is added with no
		// sentinel or duplicate check.
		this.code = setcode;
		this.vobjDefs = new ArrayList<Integer>();
		if(vobjTypeDefs != null)
		{
			for(int idx = 0; idx < vobjTypeDefs.length; idx++) this.vobjDefs.add(vobjTypeDefs[idx]);
		}
	}
	
	// [機能]
	//   型コードを追加します。
	// [仕様]
	//   前提：同一のコードが追加されていないこと
	//   動作：追加します。
	//   事後条件：追加しました。
	// [引数]
	//   arg1    追加するvObjectDefのコード(vObjectのセット内で一意なコード)
	// [返値]
	//   true  ... 追加しました
	//   false ... 追加しませんでした(同一のコードがすでに追加されています)
	// [例外]
	//   .
	public boolean addVObjDef(int vobjDefCode)
	{
		boolean ret;
		
		// コードは重複しないようにする
		if(this.contains(vobjDefCode)) ret = false;
		else
		{
			this.vobjDefs.add(vobjDefCode);
			ret = true;
		}
		return ret;
	}

	// [機能]
	//   定義されているコードのvObjectDefか判断します
	// [仕様]
	//   動作：コードがセットに含まれているか調べます。
	//   事後条件：調べました。
	// [引数]
	//   arg1    コード
	// [返値]
	//   true    定義済みのコード
	//   false   未定義のコード
	// [例外]
	//   .
	public boolean contains(int code)
	{
		// Linear search; the int is boxed and compared by value.
		return this.vobjDefs.contains(code);
	}

}
