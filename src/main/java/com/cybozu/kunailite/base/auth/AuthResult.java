package com.cybozu.kunailite.base.auth;

/**
 * Authenticate()の結果格納クラス。
 */
public final class AuthResult {
	/** 成功or失敗ステータス */
	public int status = -1;
	/** クラウドに接続しているかのフラグ */
	public boolean isCloud = false;
	/** 認証が必要かのフラグ */
	public boolean needsAuth = false;
	/** 接続先URL */
	public String url;
}
