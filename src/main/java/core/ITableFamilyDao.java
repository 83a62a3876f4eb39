package core;

import Model.ModelTableFamily;

import java.util.List;

/**
 * 選択可能Family情報
 *
 */
interface ITableFamilyDao {

	/**
	 * Family情報をすべて返す。
	 * @return　Family情報
	 */
	public List<ModelTableFamily> list_all();

}
