/*
 * Gson-mapped request body that sends a tenant, a user name and a list of per-product activities
 * under a top-level "object" key. The constructors create the inner object and an empty list, so
 * callers can append activities right away without null checks.
 */
package com.telraria.magicbox.tincan.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class FavoriteSyncRequest {
	public FavoriteSyncRequest()
	{
		object = new InnerObject();
	}
	@SerializedName("object")
	public InnerObject object ;
	
	public class InnerObject extends MasterResponse {
		@SerializedName("tenant")
		public String tenant;
		@SerializedName("userName")
		public String userName;
		
		@SerializedName("userProductActivities")
		public ArrayList<UserProductActivity> userProductActivities ;
		
		public InnerObject()
		{
			userProductActivities = new ArrayList<FavoriteSyncRequest.UserProductActivity>();
		}
	
	}
	
	public class UserProductActivity extends MasterResponse{
		@SerializedName("productId")
		public Integer productId;
		@SerializedName("action")
		public String action;
		@SerializedName("actionValue")
		public Boolean actionValue;
		/**
		 * Unlike the boxed fields above, this primitive always appears in the JSON and is 0 when
		 * never set.
		 */
		@SerializedName("activityDate")
		public long activityDate;
	}
}
