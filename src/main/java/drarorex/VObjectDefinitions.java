package drarorex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//
// [概要]
//   vObjectDef の セット です。
//   .
// [説明]
//   .
// [備考]
//   .
//
public class VObjectDefinitions
{
	// キーはシンボルなので、コードによる取得には全体を検索する必要があります
	protected HashMap<String, VObjectDefinition> vobjDefs = null;
	
	public VObjectDefinitions()
	{
		vobjDefs = new HashMap<String, VObjectDefinition>();
	}

	// [機能]
	//   オブジェクト型を追加します。
	//   オブジェクト型のシンボルとコードは一意になっている必要があります。
	// [仕様]
	//   動作：同じシンボル、同じコードが定義されていなければ追加します。
	//   事後条件：追加しました。
	// [引数]
	//   arg1    オブジェクト型定義
	// [返値]
	//   true  ... 追加しました(null が渡された場合も true です)
	//   false ... 追加しませんでした(同じシンボルかコードのオブジェクトが定義されています)
	// [例外]
	//   .
	public boolean addVObjDef(VObjectDefinition vobj)
	{
		boolean ret = true;

		if(vobj != null)
		{
			// Symbol is checked first, then code by a full scan; null is accepted and reported as
			// success.
			if(this.vobjDefs.containsKey(vobj.symbol)) ret = false;
			else
			{
				if(this.findVObjDefByCode(vobj.code) != null) ret = false;
				else this.vobjDefs.put(vobj.symbol, vobj);
			}
		}
		return ret;
	}
	
	// [機能]
	//   VObjectDefinition をコードで検索します。
	// [仕様]
	//   動作：該当する型を返します(type への参照を返します)。
	// [引数]
	//   arg1    オブジェクト型 のコード
	// [返値]
	//   VObjectDefinition の参照(該当なしならnullです)
	// [例外]
	//   .
	public VObjectDefinition findVObjDefByCode(int type)
	{
		VObjectDefinition ret = null;
		
		Set<Map.Entry<String, VObjectDefinition>> entries = this.vobjDefs.entrySet();
		Iterator<Map.Entry<String, VObjectDefinition>> it = entries.iterator();
		while(it.hasNext())
		{
			Map.Entry<String, VObjectDefinition> entry = it.next();
			VObjectDefinition curr = entry.getValue();
			// If several entries share a code, as direct puts into vobjDefs allow, HashMap order
			// decides which is returned.
			if(curr.code == type)
			{
				ret = curr;
				break;
			}
		}
		
		return ret;
	}
	
	public VObjectDefinition findVObjDefBySymbol(String sym)
	{
		VObjectDefinition ret;
		
		if(this.vobjDefs.containsKey(sym)) ret = this.vobjDefs.get(sym);
		else ret = null;
		
		return ret;
	}
	
}
