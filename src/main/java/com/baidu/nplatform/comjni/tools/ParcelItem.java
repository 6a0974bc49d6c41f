/*
 * Wraps a single Bundle so it can be passed as a Parcelable: writeToParcel writes the bundle, and
 * CREATOR reads it back into a new ParcelItem.
 */
package com.baidu.nplatform.comjni.tools;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 携带Bundle的Parcelable实体
 */
public class ParcelItem implements Parcelable {

	private Bundle bundle;

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * 实现从ParcelItem中恢复的功能
	 */
	public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator<ParcelItem>() {

		/**
		 * 从Parcel容器中读取传递数据值，封装成Parcelable对象返回逻辑层
		 */
		@Override
		public ParcelItem createFromParcel(Parcel source) {
			ParcelItem item = new ParcelItem();
			// 注意，此处的值来自于传递数据的一方
			item.setBundle(source.readBundle());
			return item;
		}

		@Override
		public ParcelItem[] newArray(int size) {
			return new ParcelItem[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 将数据写入Parcel容器传递给接收端，可以通过 Parcelable.Creator从Parcel中重新构建对象。
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// The bundle is the only value written, matching the single readBundle in
		// createFromParcel.
		dest.writeBundle( bundle );
	}

}
