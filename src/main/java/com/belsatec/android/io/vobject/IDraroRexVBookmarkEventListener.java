package com.belsatec.android.io.vobject;

/**
 * VBookmark のイベント通知を受け取るリスナーインターフェース用クラス。<br>
 * 
 */
public interface IDraroRexVBookmarkEventListener {
    /**
     * VBOOKMARK 解析完了時に通知する。
     * @param title ブックマークタイトル。
     * @param link リンク。
     */
    public void onVBookmarkCompleted(final String title, final String link);
}
