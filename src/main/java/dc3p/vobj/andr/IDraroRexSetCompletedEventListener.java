package dc3p.vobj.andr;

public interface IDraroRexSetCompletedEventListener {
 /**
  * DraroRexVMessageMultiParser passes 0 on success and -1 on failure.
  */
 void onSetValueToContentProviderCompleted(int result);
}
