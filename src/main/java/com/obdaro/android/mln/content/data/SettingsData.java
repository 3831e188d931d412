/*
 * Models the settings response: an app header plus a list of setting values. getSettingsAsMap
 * flattens both into one immutable map. Header fields use fixed keys, and each setting is keyed by
 * its id.
 */
package com.obdaro.android.mln.content.data;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class SettingsData {
	
	@Expose
	@SerializedName("DoAppApp")
	private AppData appData;

	@Expose
	@SerializedName("DoAppAppSettingValue")
	private List<AppSetting> appSettings;
	
	public AppData getAppData() {
		return appData;
	}
	
	public List<AppSetting> getAppSettings() {
		return appSettings;
	}
	
	/**
	 * ImmutableMap.Builder throws NullPointerException on a null value and
	 * IllegalArgumentException on a duplicate key at build(). So every header getter and every
	 * kept setting value must be non-null, and setting ids must be unique and differ from the
	 * seven header keys. A null appData or appSettings also throws.
	 */
	public Map<String, String> getSettingsAsMap() {
		ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		
		// app data
		builder.put("id", appData.getId());
		builder.put("name", appData.getName());
		builder.put("linkid", appData.getLinkId());
		builder.put("ad_option_id", appData.getAdOptionId());
		builder.put("do_app_app_type_id", appData.getAppTypeId());
		builder.put("modified", appData.getModified());
		builder.put("generated", appData.getGenerated());
		
		// settings
		for (AppSetting setting : appSettings) {
			// Settings with a null or empty id are skipped rather than added under a blank key.
			if (!Strings.isNullOrEmpty(setting.getId())) {
				builder.put(setting.getId(), setting.getValue());
			}
		}
		
		return builder.build();
	}
	
	public static class AppData extends com.obdaro.android.mln.content.data.AppData {

		@Expose
		private String ad_option_id;
		@Expose
		private String do_app_app_type_id;
		@Expose
		private String generated;

		public String getAdOptionId() {
			return ad_option_id;
		}

		public String getAppTypeId() {
			return do_app_app_type_id;
		}

		public String getGenerated() {
			return generated;
		}
	}
	
	public static class AppSetting {
		@Expose
		private String do_app_app_setting_id;
		@Expose
		private String do_app_app_setting_name;
		@Expose
		private String value;

		public String getSettingId() {
			return do_app_app_setting_id;
		}

		public String getSettingName() {
			return do_app_app_setting_name;
		}

		public String getValue() {
			return value;
		}
		
		/**
		 * Returns the same field as getSettingId, which getSettingsAsMap uses as the key.
		 */
		public String getId() {
			return do_app_app_setting_id;
		}
	}
}
