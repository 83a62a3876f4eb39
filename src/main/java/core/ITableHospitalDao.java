package core;

import Model.ModelTableHospital;

import java.util.List;

/**
 * 選択可能hospital情報
 *
 */
interface ITableHospitalDao {

	/**
	 * 選択可能hospital情報をすべて返す。
	 * @return　Hospital情報
	 */
	public List<ModelTableHospital> list_all();

}
