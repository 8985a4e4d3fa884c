/*
 * Turns an integer service id into a newly built service object, and supplies the request headers
 * and the cancellation that go with those services. getService constructs one of the listed
 * service classes with the id and the listener and returns it, or returns null for an id that has
 * no case. Nothing is cached, so each call yields a separate instance. getHeaders gives an empty
 * map, while getKeaHeaders fills tenant and bearer-token headers from the persisted login details
 * at call time. cancelService cancels pending requests tagged with the decimal string of a service
 * id through a new AppHttpClient.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.services.ActivateLibraryProductService;
import com.telraria.magicbox.authentication.services.ActivateProductService;
import com.telraria.magicbox.authentication.services.AddFavoriteService;
import com.telraria.magicbox.authentication.services.ClassLinkLoginService;
import com.telraria.magicbox.authentication.services.CleverLoginService;
import com.telraria.magicbox.authentication.services.CleverLoginTokenService;
import com.telraria.magicbox.authentication.services.CompanyNameConfigurationService;
import com.telraria.magicbox.authentication.services.ExploreSearchProductService;
import com.telraria.magicbox.authentication.services.ExternalLinksService;
import com.telraria.magicbox.authentication.services.ForgotPasswordService;
import com.telraria.magicbox.authentication.services.GetAESKeyService;
import com.telraria.magicbox.authentication.services.GetDRMPersistentFilterService;
import com.telraria.magicbox.authentication.services.GetTokenService;
import com.telraria.magicbox.authentication.services.GetUserProductFilterService;
import com.telraria.magicbox.authentication.services.GoogleClassroomSsoService;
import com.telraria.magicbox.authentication.services.HeartBeatService;
import com.telraria.magicbox.authentication.services.LTILoginService;
import com.telraria.magicbox.authentication.services.MobyReadService;
import com.telraria.magicbox.authentication.services.MyResourcesCatalogueService;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryOptimizationService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.authentication.services.SSOLoginService;
import com.telraria.magicbox.authentication.services.SSOValidateUserService;
import com.telraria.magicbox.authentication.services.SamlLoginService;
import com.telraria.magicbox.authentication.services.SaveDRMPersistenceFilterService;
import com.telraria.magicbox.authentication.services.SchoolConfigService;
import com.telraria.magicbox.authentication.services.ScormLaunchDataKeaService;
import com.telraria.magicbox.authentication.services.ScormLaunchDataService;
import com.telraria.magicbox.authentication.services.TenantConfigurationService;
import com.telraria.magicbox.authentication.services.TenantModuleConfigurationService;
import com.telraria.magicbox.authentication.services.ValidateTokenService;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.home.service.AssessmentDownloadService;
import com.telraria.magicbox.home.service.CollaborationDownloadService;
import com.telraria.magicbox.library.filters.services.FilterService;
import com.telraria.magicbox.library.services.AnalyseAnnotationService;
import com.telraria.magicbox.library.services.AnalyseBookCompletionService;
import com.telraria.magicbox.library.services.BookDownloadStatusService;
import com.telraria.magicbox.library.services.GetCourseTocService;
import com.telraria.magicbox.library.services.GetUserProviderInfoService;
import com.telraria.magicbox.library.services.ProductThumbnailDownloadService;
import com.telraria.magicbox.library.services.RedeemCodeService;
import com.telraria.magicbox.library.services.SaveUserProviderInfoService;
import com.telraria.magicbox.library.services.UpdateConcurrencyOnProductArchive;
import com.telraria.magicbox.notification.services.NotificationCountService;
import com.telraria.magicbox.notification.services.NotificationReadUnreadService;
import com.telraria.magicbox.notification.services.NotificationSelectAllService;
import com.telraria.magicbox.notification.services.NotificationService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadQuestionsService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadService;
import com.telraria.magicbox.products.services.ExploreProductMetaDataUpdateService;
import com.telraria.magicbox.products.services.ProductMetaDataUpdateService;
import com.telraria.magicbox.reader.services.GetAnnotationsService;
import com.telraria.magicbox.reader.services.ReaderAudioDownloadService;
import com.telraria.magicbox.reader.services.ReaderConfigService;
import com.telraria.magicbox.tincan.service.TincanService;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class is the manager class which handles the particular service.
 * 
 */
public class WebManager {

	/**
	 * Returns the service for the given service id, or null if the id is unknown.
	 * 
	 * @param serviceId
	 * @param callBack
	 * @return WebService
	 */
	public static WebService getService(int serviceId, WebServiceListener callBack) {
		// Case order carries no meaning because every case returns at once. The ids run from 1 to
		// 62 with gaps at 14, 24, 40, 42 and 57. Those gaps, like 0, negative ids and anything
		// above 62, fall to the default and yield null, so callers must check the result before
		// use.
		switch (serviceId) {

			case 1:
				// Each service receives the id it was requested with together with the caller's
				// listener, so the created object carries that same number.
				return new ForgotPasswordService(serviceId, callBack);
			case 2:
				return new TenantConfigurationService(serviceId, callBack);
			case 3:
				return new TenantModuleConfigurationService(serviceId, callBack);
			case 4:
				// Ids 4 and 58 both build a ValidateTokenService; the two objects differ only in
				// the id passed in.
				return new ValidateTokenService(serviceId, callBack);
			case 5:
				return new GetTokenService(serviceId, callBack);
			case 6:
				return new ActivateProductService(serviceId, callBack);
			case 7:
				return new NotificationService(serviceId, callBack);
			case 8:
				return new GetAESKeyService(serviceId, callBack);
			case 9:
				return new ProductCatalogueService(serviceId, callBack);
			case 10:
				return new ProductThumbnailDownloadService(serviceId, callBack);
			case 11:
				return new FilterService(serviceId, callBack);
				// Id 44 sits between 11 and 12, and id 50 below sits between 12 and 13. Moving
				// cases changes nothing, but a new case needs an id not already used, since Java
				// rejects duplicate case labels.
				case 44:
				return new GetUserProductFilterService(serviceId, callBack);
			case 12:
				return new AssessmentHotspotDownloadService(serviceId, callBack);
			case 50:
				return new AssessmentHotspotDownloadQuestionsService(serviceId, callBack);
			case 13:
				return new ProductMetaDataUpdateService(serviceId, callBack);
			case 46:
				return new ExploreProductMetaDataUpdateService(serviceId, callBack);
			case 27:
				return new MyResourcesCatalogueService(serviceId, callBack);
			case 15:
				return new AnalyseBookCompletionService(serviceId, callBack);
			case 16:
				return new AnalyseAnnotationService(serviceId, callBack);
			case 17:
				return new NotificationCountService(serviceId, callBack);
			case 18:
				return new NotificationReadUnreadService(serviceId, callBack);
			case 19:
				return new TincanService(serviceId, callBack);
			case 20:
				return new CleverLoginService(serviceId, callBack);
			case 21:
				return new GetUserProviderInfoService(serviceId, callBack);
			case 22:
				return new SaveUserProviderInfoService(serviceId, callBack);
			case 23:
				return new GetAnnotationsService(serviceId, callBack);
			case 25:
				return new ReaderConfigService(serviceId, callBack);
			case 26:
				return new BookDownloadStatusService(serviceId, callBack);
			case 29:
				return new AssessmentDownloadService(serviceId, callBack);
			case 30:
				return new CollaborationDownloadService(serviceId, callBack);
			case 28:
				return new SSOLoginService(serviceId, callBack);
			case 31:
				return new SSOValidateUserService(serviceId, callBack);
			case 53:
				return new RedeemCodeService(serviceId, callBack);
			case 32:
				return new ReaderAudioDownloadService(serviceId, callBack);
			case 33:
				return new SchoolConfigService(serviceId, callBack);
			case 34:
				return new CompanyNameConfigurationService(serviceId, callBack);
			case 35:
				return new GoogleClassroomSsoService(serviceId, callBack);
			case 36:
				return new NotificationSelectAllService(serviceId, callBack);
			case 37:
				return new ScormLaunchDataService(serviceId, callBack);
			case 38:
				return new ExternalLinksService(serviceId, callBack);
			case 39:
				return new AddFavoriteService(serviceId, callBack);
			case 41:
				return new ExploreSearchProductService(serviceId, callBack);
			case 47:
				return new ClassLinkLoginService(serviceId, callBack);
			case 48:
				return new CleverLoginTokenService(serviceId, callBack);
			case 51:
				return new LTILoginService(serviceId, callBack);
			case 49:
				return new SamlLoginService(serviceId, callBack);
			case 52:
				return new UpdateConcurrencyOnProductArchive(serviceId, callBack);
			case 56:
				return new GetCourseTocService(serviceId, callBack);
			case 59:
				return new ScormLaunchDataKeaService(serviceId, callBack);
			case 54:
				return new GetDRMPersistentFilterService(serviceId, callBack);
			case 55:
				return new SaveDRMPersistenceFilterService(serviceId,callBack);
			case 58:
				return new ValidateTokenService(serviceId, callBack);
			case 60:
				return new MobyReadService(serviceId, callBack);
			case 61:
				return new HeartBeatService(serviceId, callBack);
			case 43:
				return new ActivateLibraryProductService(serviceId, callBack);
			case 45:
				return new ProductCatalogueLibraryNewService(serviceId, callBack);
			case 62:
				return new ProductCatalogueLibraryOptimizationService(serviceId, callBack);
			default:
				return null;
		}
	}

	/**
	 * Returns a new empty HashMap on each call, so a caller can add entries without affecting
	 * other requests.
	 */
	public static Map<String, String> getHeaders() {
		return new HashMap<String, String>();
	}

	/**
	 * Builds a new map per call and reads both values from persistence at that moment, so the
	 * headers follow the latest stored login without any caching.
	 */
	public static Map<String, String> getKeaHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// String concatenation turns a missing tenant id into the text "null", so this header is
		// present even when nothing is stored.
		headers.put("X-TENANT-ID",""+ PersistenceManager.getUserLoginDetails("kea_tenant_id"));
		AppLogs.e("X-TENANT-ID "+ PersistenceManager.getUserLoginDetails("kea_tenant_id"));
        // The token comes from getLoginDetails, a different lookup from the getUserLoginDetails
        // call used for the tenant id. A missing token yields "Bearer null" through the same
        // concatenation.
        headers.put("Authorization","Bearer "+ PersistenceManager.getLoginDetails("kea_accessToken"));
		return headers;
	}


	/**
	 * Cancels by the decimal string of the id, so id 7 targets requests tagged "7". A fresh
	 * AppHttpClient is created on the application context for each call.
	 */
	public static void cancelService(int serviceId) {

		AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);
		client.cancelRequests(String.valueOf(serviceId));
	}

}
