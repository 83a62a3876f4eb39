/*
 * Orders ModelTransData by ascending getId(), comparing numerically and returning exactly 1, 0 or
 * -1.
 */
package jp.lornelio.tsuin_note;

import Model.ModelTransData;

import java.util.Comparator;

class TransComparator implements Comparator<ModelTransData> {
	@Override
	public int compare(ModelTransData data1, ModelTransData data2) {
// IDで比較
		if( data1.getId() > data2.getId() ){
			return 1;
		} else if( data1.getId() == data2.getId() ) {
			return 0;

		} else {
			return -1;
		}
	}



}
