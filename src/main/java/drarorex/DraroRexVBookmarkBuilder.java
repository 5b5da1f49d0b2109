/*
 * Writes VObjects through one reused VObjectBuilderSub and hands each one the shared
 * VBookmarkPropertyCustomBuilder for custom properties. build writes a single object. For several
 * objects on one stream, call multiBuildInitialize once, then multiBuild for each object, then
 * multiBuildTerminate, which does nothing here. Objects whose id has no entry in
 * VObjectDefinitionTable are skipped, except by build(OutputStream).
 */
package drarorex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 
 * VBookmarkのビルダクラス
 *
 */
public class DraroRexVBookmarkBuilder {

	protected static final VBookmarkPropertyCustomBuilder customBuilder = new VBookmarkPropertyCustomBuilder();
	
	OutputStream outStream; //for multi file build
	VObjectBuilderSub builderSub = new VObjectBuilderSub();
	
	
	public void build(File file, VObject obj) throws Exception {
		
		if ( (obj != null) && (file != null) ) {
			
			if ( VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(obj.getId() ) != null ) {
				// The file is created only after the id check passes, and it is closed in finally
				// even if onBuild throws.
				FileOutputStream strm = new FileOutputStream(file);
				try {
					builderSub.init(strm);
					obj.onBuild( builderSub, customBuilder);
				} finally {
					strm.close();
				}
			}
		}
	}
	

	public void build(OutputStream strm, VObject obj) throws Exception {
		
		if ( (strm != null) && (obj != null) ) {
			builderSub.init(strm);
			obj.onBuild( builderSub, customBuilder);
		}
	}
	
	
	public void multiBuildInitialize(OutputStream strm) {
		
		if (strm != null) {
			outStream = strm;
			try {
				builderSub.init(outStream);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	

	public void multiBuild(VObject obj) {
		
		if ( (obj != null) && (outStream != null) ) {
			if ( VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(obj.getId() ) != null ) {
				try {
					obj.onBuild( builderSub, customBuilder);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * マルチファイルを閉じるとき
	 * 
	 * この関数は特に何もしない
	 * 
	 */
	public void multiBuildTerminate() {
		
		// なにもしない
	}
}
