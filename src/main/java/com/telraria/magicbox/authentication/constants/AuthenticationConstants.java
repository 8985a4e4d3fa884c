/*
 * Names two tenant configuration files; the fields are static but not final, so reassignable.
 */
package com.telraria.magicbox.authentication.constants;

public class AuthenticationConstants {

	public static String tenantModuleConfigurationJSON = "TenantModuleConfiguration.json";
	public static String tenantConfigurationXML = "TenantConfiguration.xml";
}
