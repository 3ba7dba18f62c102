package com.braritra.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Paths of the MES web service and shared constant values.
 *
 * Callers build a request URL as "http://" + ip + ":" + port + serverAction + "/Operation", or
 * "http://" + ip + ":" + port + one of the path constants below, each of which already holds
 * serverAction and its operation name.
 */
public class Constants {

	/** The web service every PDA operation is posted to. */
	public static final String serverAction = "/DKService/PDAModuleService";

	// Collect types (the procedure's CollectType) that the scan dialogs tell apart.
	/** Inspection. */
	public static final int INSPECTION = 0;
	/** Check (collect by staff). */
	public static final int CHECK = 1;
	/** Design (collect by the logged-in user). */
	public static final int DESIGN = 2;

	/** Connection test of the settings screen (posted to "http://" + "ip:port" + this). */
	public static final String TestConnectionEx = serverAction + "/TestConnectionEx";
	/** Size of the APK the server offers. */
	public static final String GetApkSize = serverAction + "/GetApkSize";

	public static final String ADD_WORK_PIECE = serverAction + "/AddWorkPiece";
	public static final String BAR_CODE_VALID = serverAction + "/BarCodeValid";
	public static final String BUNDLE_SECURIRY_CODE = serverAction + "/BundleSecurityCode";
	public static final String CHANGE_BARCODE = serverAction + "/ChangeBarcode";
	public static final String CHECK_COLLECT_HAND_OVER_URL = serverAction + "/CheckCollectHandOver";
	public static final String CHECK_RECYCLING_BARCODE = serverAction + "/CheckRecyclingBarcode";
	public static final String CHECK_SCRAP_PRODUCT = serverAction + "/CheckScrapProduct";
	public static final String CHECK_SECURITY_CODE_BYBAR_CODE = serverAction + "/CheckSecurityCodeByBarCode";
	public static final String CheckWasteScrapProduct = serverAction + "/CheckWasteScrapProduct";
	public static final String DRY_REPAIR_BARCODE_CHECK = serverAction + "/DryRepairBarcodeCheck";
	public static final String DRY_REPAIR_BAR_CODE_VALID = serverAction + "/DryRepairBarCodeValid";
	public static final String GET_ENDPRODUCT_REWORK_PROCEDURE = serverAction + "/GetEndProductReworkProcedure";
	public static final String GET_GOODS_GRADE = serverAction + "/GetGoodsGrade";
	public static final String GET_GROUTING_LINE_LIST = serverAction + "/GetGroutingLineList";
	public static final String GET_KILNCAR_NO = serverAction + "/GetKilnCarNo";
	public static final String GET_SECURIRY_CODE = serverAction + "/GetSecurityCode";
	public static final String GROUTINGLINE_CHECK = serverAction + "/GroutingLineCheck";
	public static final String GROUTING_INVENTORY_INFO_DISPLAY = serverAction + "/GroutingInventoryInfoDisplay";
	public static final String GROUTING_INVENTORY_VALID = serverAction + "/GroutingInventoryValid";
	public static final String INVENTORY_INFO_DISPLAY = serverAction + "/InventoryInfoDisplay";
	public static final String INVENTORY_VALID = serverAction + "/InventoryValid";
	public static final String KILN_CAR_NO_VALID = serverAction + "/KilnCarNoValid";
	public static final String MOULD_INVENTORY_INFO_DISPLAY = serverAction + "/MouldInventoryInfoDisplay";
	public static final String MOULD_INVENTORY_VALID = serverAction + "/MouldInventoryValid";
	public static final String PRODUCER_NO_VALID = serverAction + "/ProducerNoValid";
	public static final String SAVE_CHECK_INFO = serverAction + "/SaveCheckInfo";
	public static final String SAVE_SEMI_CHECK_INFO = serverAction + "/SaveSemiCheckInfo";
	public static final String StatisticsCollectBarcode = serverAction + "/StatisticsCollectBarcode";
	public static final String StatisticsProductTrack = serverAction + "/StatisticsProductTrack";
	public static final String VALIDATE_SECURIRY_CODE = serverAction + "/ValidateSecurityCode";

	private static final Random random = new Random();

	/**
	 * A new file name (without extension) for a photo: the current time to the second and four
	 * random digits, e.g. 20240101120000_0427.
	 */
	public static String getRandomFilename() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		return time + "_" + String.format(Locale.US, "%04d", random.nextInt(10000));
	}
}
