/*
 * Gson-mapped learning-activity statement built as a tree of inner classes: who acted (actor),
 * what they did (verb), on what (object, with device and app extensions) and within which parent
 * activity (context). Each constructor creates its child objects, so a caller builds one
 * TinCanRequest and then fills leaf strings along paths such as object.definition.extensions.
 */
package com.telraria.magicbox.tincan.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class TinCanRequest {
	/**
	 * All four top-level parts are created here, while version, timestamp and id stay null and are
	 * left out of the JSON by Gson's default unless the caller sets them.
	 */
	public TinCanRequest() {
		actor = new Actor();
		verb = new Verb();
		object = new InnerObject();
		context = new Context();
	}

	@SerializedName("actor")
	public Actor actor;
	@SerializedName("verb")
	public Verb verb;
	@SerializedName("object")
	public InnerObject object;
	@SerializedName("context")
	public Context context;

	@SerializedName("version")
	public String version;
	
	@SerializedName("timestamp")
	public String timestamp;


	@SerializedName("id")
	public String id;
	
	public class Actor extends MasterResponse {
		
		/**
		 * Creating the account here lets callers set actor.account.name directly.
		 */
		public Actor() {
			account = new Account();
		}

		@SerializedName("name")
		public String name;
		@SerializedName("objectType")
		public String objectType;
		@SerializedName("account")
		public Account account;

		public class Account extends MasterResponse {
			@SerializedName("name")
			public String name;
			@SerializedName("homePage")
			public String homePage;
		}

	}

	public class Verb extends MasterResponse {
		public Verb() {
			display = new Display();
		}

		@SerializedName("id")
		public String id;

		@SerializedName("display")
		public Display display;

		public class Display extends MasterResponse {
			/**
			 * The JSON key is a language tag, so the display text is keyed by locale, and only US
			 * English is mapped.
			 */
			@SerializedName("en-US")
			public String englishUS;
		}
	}

	public class InnerObject extends MasterResponse {
		/**
		 * Building the definition chain here means object.definition.name and
		 * object.definition.extensions are both ready to fill.
		 */
		public InnerObject() {
			definition = new Definition();
		}

		@SerializedName("id")
		public String id;
		@SerializedName("objectType")
		public String objectType;
		@SerializedName("definition")
		public Definition definition;

		public class Definition extends MasterResponse {
			public Definition() {
				name = new Name();
				extensions = new Extensions();
			}

			@SerializedName("name")
			public Name name;
			@SerializedName("type")
			public String type;

			@SerializedName("extensions")
			public Extensions extensions;

			public class Name extends MasterResponse {
				@SerializedName("en-US")
				public String englishUS;
			}

			/**
			 * Each field uses a full URI as its JSON key, and every value is a String, so a value
			 * such as time spent is sent as text.
			 */
			public class Extensions extends MasterResponse {
				@SerializedName("http://www.telraria.com/mAnalytics/timeSpent")
				public String timeSpent;
				@SerializedName("http://www.telraria.com/mAnalytics/DeviceID")
				public String DeviceID;
				@SerializedName("http://www.telraria.com/mAnalytics/DeviceType")
				public String DeviceType;
				@SerializedName("http://www.telraria.com/mAnalytics/AppName")
				public String AppName;
				@SerializedName("http://www.telraria.com/mAnalytics/UserType")
				public String userType;
				
			}

		}

	}

	public class Context extends MasterResponse {
		/**
		 * The constructor chain reaches down to parent, so context.contextActivities.parent.id can
		 * be set straight away.
		 */
		public Context() {
			contextActivities = new ContextActivities();
		}

		@SerializedName("contextActivities")
		public ContextActivities contextActivities;

		public class ContextActivities extends MasterResponse {

			public ContextActivities() {
				parent = new Parent();
			}

			@SerializedName("parent")
			public Parent parent;

			/**
			 * Holds only an id and an object type naming the activity this statement belongs to.
			 */
			public class Parent extends MasterResponse {
				@SerializedName("id")
				public String id;
				@SerializedName("objectType")
				public String objectType;
			}
		}

	}

}
