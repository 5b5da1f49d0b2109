package dc3p.vobj.andr;

import drarorex.VObject;

public interface IDraroRexGetCompletedEventListener {
 /**
  * Receives the object that was read back from the content provider.
  */
 void onGetFromContentProviderCompleted(VObject vobject);
}
