/*
 * A node in a tree of objects: it holds an id and an ordered list of child elements, which may be
 * properties, nested objects or bodies, and writes itself through a builder. onBuild looks up the
 * object's definition by id and emits the matching properties in the definition's order. It then
 * recurses into every non-property child in insertion order. One begin/end pair wraps all of this
 * output.
 */
package drarorex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class VObject implements IVObjectElement, Iterable<IVObjectElement> {
	private int id;
	private Vector<IVObjectElement> elems;
	protected VObject parent;

	public VObject() {
		this.id = 0;
		this.elems = new Vector<IVObjectElement>();
	}

	public VObject(int id) {
		this.id = id;
		this.elems = new Vector<IVObjectElement>();
	}

	public void addElem(IVObjectElement elem) {
		this.elems.add(elem);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public EVObjectElementTypes getType() {
		return EVObjectElementTypes.VObject;
	}

	@Override
	public Iterator<IVObjectElement> iterator() {
		return elems.iterator();
	}

	/**
	 * Returns a new list of direct child properties with the given code, empty when none match.
	 * Nested objects are not searched.
	 */
	public ArrayList<Property> findPrpByCode(int code) {
		ArrayList<Property> result;

		if (elems == null) {
			return null;
		}

		result = new ArrayList<Property>();
		for (IVObjectElement curr: elems) {
			if (curr.getType() == EVObjectElementTypes.Property) {
				if (((Property)curr).getId() == code) {
					result.add((Property)curr);
				}
			}
		}

		return result;
	}

	@Override
	public void onBuild(VObjectBuilderSub builder, IPropertyCustomBuilder customBuilder) throws Exception {
		if (builder == null) {
			return;
		}

		// An id with no definition writes nothing at all, not even the begin and end markers.
		VObjectDefinition vobjDef = VObjectDefinitionTable.getInstance().rep.findVObjDefByCode(id);
		if (vobjDef == null) {
			return;
		}

		boolean customPropExists = ((customBuilder != null) && (customBuilder.isCustomPropertyExists(this.id)));

		builder.buildBeginProperty(id);

		// properties, in the definition's property order

		if (customPropExists) {
			ArrayList<Property> prps;
			// The loop variable id shadows the field, so the object's own id must be read as
			// this.id inside these loops. Properties whose code is not in propOrder are never
			// written.
			for (int id: vobjDef.propOrder) {
				prps = findPrpByCode(id);
				if (customBuilder.isCustomProperty(this.id, id)) {
					// The custom builder receives the whole list for this code, even when it is
					// empty, and does the writing itself.
					customBuilder.build(builder, this, prps, customBuilder);
				}
				else {
					if (prps != null) {
						for (Property p: prps) {
							p.onBuild(builder, customBuilder);
						}
					}
				}
			}
		}
		else {
			ArrayList<Property> prps;
			for (int id: vobjDef.propOrder) {
				prps = findPrpByCode(id);
				if (prps != null) {
					for (Property p: prps) {
						p.onBuild(builder, customBuilder);
					}
				}
			}
		}

		// non-property elements (nested objects, bodies)

		for (IVObjectElement elem: elems) {
			// Children are written after all properties, whatever order they were added in.
			if (elem.getType() != EVObjectElementTypes.Property) {
				elem.onBuild(builder, customBuilder);
			}
		}

		builder.buildEndProperty();
	}
}
