package com.cybozu.kunailite.common.provider;

import com.cybozu.kunailite.common.exception.KunaiException;

import java.util.List;

/** 組織情報データ提供インターフェース */
public interface OrganizationSource
{
	/**
	 * ユーザ一覧取得
	 *
	 * @param tabId
	 *            選択タブID
	 * @param tabName
	 *            選択タブ名
	 * @param index
	 *            index
	 * @param isMyGroup
	 *            マイグループであるかどうか
	 * @param menuAction
	 *            メニューAction
	 * @return ユーザリスト
	 */
	List listMembers(String tabId, String tabName, String index,
			boolean isMyGroup, int menuAction) throws KunaiException;

	/**
	 * マイグループ一覧を取得(共通)
	 *
	 * @return マイグループ一覧のリスト
	 */
	List listGroups() throws KunaiException;

	/**
	 * Get List of User
	 *
	 * @param parent parent id
	 *
	 * @return List of User
	 */
	List listByParent(String parent) throws KunaiException;
}
