package com.belsatec.android.utility;

import android.content.Context;

/**
 * ContextからResourceオブジェクトのIDを取得するクラス
 */
public class ResourceUtility {
	/**
	 * 与えた名前からリソース中の文字列のIDを返します。
	 * @param context Context
	 * @param string_name 取得したい文字列のTag名
	 * @return 取得したい文字列のリソースID
	 */
	public static int getStringId(Context context, String string_name) {
		// getIdentifier returns 0 when no string resource of this name exists, so callers must
		// treat 0 as not found.
		return context.getResources().getIdentifier(
			string_name,
			"string",
			context.getPackageName()
		);
	}
	
	/**
	 * 与えた名前からリソース中の文字列配列のIDを返します。
	 * @param context Context
	 * @param string_array_name 取得したい文字列配列のTag名
	 * @return 取得したい文字列配列のリソースID
	 */
	public static int getStringArrayId(Context context, String string_array_name) {
		return context.getResources().getIdentifier(
			string_array_name,
			"array",
			context.getPackageName()
		);
	}

	/**
	 * 与えた名前からリソース中のIDを返します。
	 * @param context Context
	 * @param id_name 取得したいID名
	 * @return 取得したいリソースID
	 */
	public static int getId(Context context, String id_name) {
		// As with the other lookups here, an unknown name gives 0 rather than an exception.
		return context.getResources().getIdentifier(
			id_name,
			"id",
			context.getPackageName()
		);
	}

	/**
	 * 与えられたTagのレイアウトリソースを取得します
	 * @param context Context
	 * @param layout_name 取得したいレイアウトTag名
	 * @return 取得したいレイアウトのリソースID
	 */
	public static int getLayoutId(Context context, String layout_name) {
		// Only the context's own package is searched, so a layout that exists only in another
		// package also yields 0.
		return context.getResources().getIdentifier(
			layout_name,
			"layout",
			context.getPackageName()
		);
	}

	/**
	 * 指定されたDrawableのIDを返す。存在しない場合は0を返す。
	 * @param context Context
	 * @param drawable_name 取得したいイメージリソース名
	 * @return Drawableが存在する場合はそのリソースID
	 */
	public static int getDrawableId(Context context, String drawable_name) {
		return context.getResources().getIdentifier(
			drawable_name,
			"drawable",
			context.getPackageName()
		);
	}
	
	/**
	 * 与えた名前からリソース中のXMLファイルのIDを返します。
	 * @param context Context
	 * @param xml_name 取得したいXMLファイル名
	 * @return 取得したいXMLファイルのリソースID
	 */
	public static int getXmlId(Context context, String xml_name) {
		return context.getResources().getIdentifier(
				xml_name,
				"xml",
				context.getPackageName()
					);
	}
}
