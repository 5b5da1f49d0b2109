/*
 * Writes a VObject tree to a file or stream through one shared VObjectBuilderSub, after checking
 * that the root object's id has a definition. The custom property builder is chosen once from the
 * root id and handed down to every nested element.
 */
package drarorex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class VObjectBuilder {

	/**
	 * Reinitialized by each build call, so two builds running at once on one instance would share
	 * it.
	 */
	VObjectBuilderSub builderSub = new VObjectBuilderSub();

	public void build(File file, VObject obj) throws Exception
	{
		if (file == null) {
			return;
		}
		if (obj == null) {
			return;
		}

		if (VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(obj.getId()) == null) {
			return;
		}

		IPropertyCustomBuilder customBuilder = getCustomBuilder(obj.getId());

		// Reached only after all checks pass, so a null object or an unknown id leaves the file
		// untouched. The finally block closes the stream even if writing throws.
		FileOutputStream fileStream = new FileOutputStream(file);

		try {
			builderSub.init(fileStream);
			obj.onBuild(builderSub, customBuilder);
		} finally {
			fileStream.close();
		}
	}

	public void build(OutputStream out, VObject obj) throws Exception {
		if (out == null) {
			return;
		}
		if (obj == null) {
			return;
		}

		if (VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(obj.getId()) == null) {
			return;
		}

		IPropertyCustomBuilder customBuilder = getCustomBuilder(obj.getId());

		// The stream is not closed here; the caller keeps ownership of it.
		builderSub.init(out);
		obj.onBuild(builderSub, customBuilder);
	}

	private IPropertyCustomBuilder getCustomBuilder(int vobjId) {
		IPropertyCustomBuilder customBuilder;

		switch (vobjId) {
		// Only VOBJDEFID_VBKM gets a custom builder. Null sends VObject.onBuild down its plain
		// path.
		case VObjectDefinitionTable.VOBJDEFID_VBKM:
			customBuilder = DraroRexVBookmarkBuilder.customBuilder;
			break;
		default:
			customBuilder = null;
		}
		return customBuilder;
	}
}
