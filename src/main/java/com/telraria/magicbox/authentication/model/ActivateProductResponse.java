/*
 * Gson model of the product activation reply: licensingSrvRes holds an int code and a nested block
 * whose listProductId carries product id strings.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * ActivateProductResponse.java
 * 
 */
public class ActivateProductResponse extends MasterResponse {

	/**
	 * Null when the reply has no licensingSrvRes key, so check it before reading the code or the
	 * ids.
	 */
	@SerializedName("licensingSrvRes")
	public InnerObjects	licensingSrvRes;

	public class ProductIds extends MasterResponse{
		@SerializedName("listProductId")
		public ArrayList<String> listProductId;
	}

	public class InnerObjects extends MasterResponse {

		@SerializedName("code")
		public int	code;

		@SerializedName("productsIds")
		public ProductIds productsIds;
	}
}
