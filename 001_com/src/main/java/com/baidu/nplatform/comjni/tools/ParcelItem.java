package com.baidu.nplatform.comjni.tools;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one Bundle across a Parcel, and createFromParcel reads back exactly what writeToParcel
 * wrote, so both sides must stay in step.
 */
public class ParcelItem implements Parcelable {

    private Bundle bundle;

	public void setBundle(Bundle b){
		this.bundle=b;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(bundle);
	}

	@Override
	public int describeContents() {
	  return 0;
	}

	public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator<ParcelItem>() {
	  
	  public ParcelItem createFromParcel(Parcel source) {
		ParcelItem person = new ParcelItem();
		person.setBundle(source.readBundle()); 
		return person;
	  }

	  
	  public ParcelItem[] newArray(int size) {
		return new ParcelItem[size];
	  }
	};
}
