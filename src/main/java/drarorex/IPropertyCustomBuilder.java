package drarorex;

import java.util.ArrayList;

/**
 * 
 * 独自のプロパティ辞書を持つVObjectの場合に、そのデータ変換の処理を推進させるためのインタフェース
 *
 */
public interface IPropertyCustomBuilder {
	
	public boolean isCustomProperty(int vobjId, int prpId);
	        
	public boolean isCustomPropertyExists(int vobjId);
	
	/**
	 * Writes props through builder. The meaning of the int result is left to implementations.
	 */
	public int build(VObjectBuilderSub builder, VObject vobj, ArrayList<Property> props,
            IPropertyCustomBuilder customBuilder);
}
