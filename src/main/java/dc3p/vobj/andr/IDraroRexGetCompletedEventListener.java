package dc3p.vobj.andr;

import drarorex.VObject;

public interface IDraroRexGetCompletedEventListener {
 /**
  * Receives the message that was read back from the content provider.
  */
 void onGetFromContentProviderCompleted(VObject vmessage);
}
