/*
 * Contract for an element that reports its type and replays itself into a builder, possibly
 * throwing.
 */
package drarorex;

public interface IVObjectElement 
{
	public void onBuild (VObjectBuilderSub builder, IPropertyCustomBuilder customBuilder) throws Exception; 
	
	public EVObjectElementTypes getType ();
}
