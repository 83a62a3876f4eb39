package core;

import Model.ModelTransData;

import java.util.List;

/**
 * レコードデータのDAO
 *
 */
interface ITransDao {

	/**
	 *切替した設定でレコード表示
	 * @return　表示リスト
	 */
	public List<ModelTransData> getTransDataExcludeId1(int recordId);

	/**
	 * レコードを付け加える
	 */
	public void saveTransDataExcludeId1(List<ModelTransData> listModelTransData);

	/**
	 * 特定のレコードを削除する
	 */
	public void deleteTransDataFromRecordId(int id);

	/**
	 * データの数を数える
	 * @return 数
	 */
	public int countTransData(int id);
}
