/*
 * Writes VObjects through one reused VObjectBuilderSub, with no custom property builder. build
 * writes a single object. multiBuildInitialize opens an enclosing VOBJDEFID_VCL property holding a
 * version "1.0" property, multiBuild adds each object inside it, and multiBuildTerminate closes
 * it, so these three must be called in that order. Objects with an id unknown to
 * VObjectDefinitionTable are skipped, except by build(OutputStream).
 */
package drarorex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 
 * VCalendarのビルダクラス
 *
 */
public class DraroRexVCalendarBuilder {

	OutputStream outStream; //for multi file build
	VObjectBuilderSub builderSub = new VObjectBuilderSub();
	
	public void build(File file, VObject obj) throws Exception {
		
		if ( (obj != null) && (file != null) ) {
			
			if ( VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(obj.getId() ) != null ) {
				FileOutputStream strm = new FileOutputStream(file);
				try {
					builderSub.init(strm);
					obj.onBuild( builderSub, null);
				} finally {
					strm.close();
				}
			}
		}
	}
	

	public void build(OutputStream strm, VObject obj) throws Exception {
		
		if ( (strm != null) && (obj != null) ) {
			builderSub.init(strm);
			obj.onBuild( builderSub, null);
		}
	}
	
	
	public void multiBuildInitialize(OutputStream strm) {
		
		if (strm != null) {
			outStream = strm;
			try {
				builderSub.init(outStream);
				builderSub.buildBeginProperty(VObjectDefinitionTable.VOBJDEFID_VCL);
				Property propCal = new Property(VObjectDefinitionConstants.PRPCD_VER, "1.0");
				propCal.onBuild(builderSub, null);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	

	public void multiBuild(VObject obj) {
		
		if ( (obj != null) && (outStream != null) ) {
			if ( VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(obj.getId() ) != null ) {
				// Exceptions are printed and swallowed, so one failing object does not stop the
				// rest.
				try {
					obj.onBuild( builderSub, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void multiBuildTerminate() {
		
		// Closes the enclosing property only if multiBuildInitialize stored a stream.
		if (outStream != null) {
			try {
				builderSub.buildEndProperty();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
