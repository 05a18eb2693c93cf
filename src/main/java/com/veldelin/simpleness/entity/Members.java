/*
 * Holds one purchasable item's type, id, price and name and moves it between Android components as
 * a Parcelable.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;

/*商品信息*/
public class Members implements Parcelable{
	public String goodsType;//购买商品类型：
    public String goodsId;
	public double price;
	public String goodsname;

	public static final Parcelable.Creator<Members> CREATOR = new Creator<Members>() {  
        // Reads string, string, double, string in the same order writeToParcel writes them;
        // changing one side's order without the other puts values into the wrong fields.
        public Members createFromParcel(Parcel source) {
        	Members members= new Members();  
        	members.goodsType = source.readString();
        	members.goodsId = source.readString();
        	members.price	= source.readDouble();
        	members.goodsname	= source.readString();

            return members;  
        }  
  
        public Members[] newArray(int size) {  
            return new Members[size];  
        }  
    };  

	/**
	 * Repeats the same read order as CREATOR, which builds through the no-arg constructor instead
	 * of this one.
	 */
	public Members(Parcel in) {
		goodsType = in.readString();
		goodsId = in.readString();
		price = in.readDouble();
		goodsname = in.readString();
	}

	public Members() {
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goodsType);
        dest.writeString(goodsId);
        dest.writeDouble(price);
        dest.writeString(goodsname);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

}
