/*
 * Converts update server replies into UpdateQueryResult objects and back. parseResponse strips a
 * four-character prefix, then reads the SUSRESINFO JSON object. It validates and URL-decodes the
 * fields and picks a patch or full-package path. It may also set silent-install settings on SUS as
 * a side effect. parseCheckResult classifies a raw reply by keyword, toResponseString renders a
 * result as JSON with URL-encoded values, and toUpdateInfo copies a result into a PatchTask; all
 * methods are static and share no state.
 */
package com.lenovo.lps.sus.protocol;

import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.query.AffairQuery;
import com.lenovo.lps.sus.query.PatchTask;
import com.lenovo.lps.sus.query.UpdateQueryResult;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateResponses {
	private UpdateResponses() {
	}

	/**
	 * Returns null for a null queryResult; otherwise the size depends on pkg: true takes
	 * downloadRealSize, false takes newFullPKGSize.
	 */
	public static PatchTask toUpdateInfo(long updateId, boolean pkg,
			AffairQuery applicationEntry, UpdateQueryResult queryResult) {
		PatchTask result = null;
		if (queryResult != null) {
			if (pkg) {
				result = new PatchTask(updateId, String.valueOf(queryResult.newVerCode),
						queryResult.newVerName, queryResult.verDescribe,
						queryResult.downloadRealSize);
			} else {
				result = new PatchTask(updateId, String.valueOf(queryResult.newVerCode),
						queryResult.newVerName, queryResult.verDescribe,
						queryResult.newFullPKGSize);
			}
		}
		return result;
	}

	/**
	 * Classifies by substring only: NOTFOUND is tested before EXCEPTION, so a reply holding both
	 * becomes NOTFOUND, and a null reply or one with neither keyword becomes LATESTVERSION.
	 */
	public static UpdateQueryResult parseCheckResult(String reponseString) {
		UpdateQueryResult queryResult = new UpdateQueryResult();
		CommonUtils.latestVersionResponse();
		if (reponseString != null
				&& reponseString.contains("NOTFOUND"))
			queryResult.resultType = "NOTFOUND";
		else if (reponseString != null
				&& reponseString.contains("EXCEPTION"))
			queryResult.resultType = "EXCEPTION";
		else
			queryResult.resultType = "LATESTVERSION";
		return queryResult;
	}

	public static UpdateQueryResult parseResponse(boolean checkUpdateForce,
			String packagename, String coldVersionCode, String coldVersionName,
			String coldMD5, String reponseString) {
		// The reply must be non-null and at least four characters long, or substring throws; the
		// first four characters are dropped unchecked, so "SUS-{...}" yields "{...}".
		String jsonstring = reponseString.substring("SUS-".length());
		String channelKey = null;
		String packageId = "0";
		String forceUpdate = "No";
		String patchUpdate = "N";
		String patchSource_VerCode = "0";
		String patchSource_MD5 = null;
		String patchSource_size = "0";
		String fullPkgMD5 = null;
		String coldChannelMD5 = null;
		String coldChannelId = null;
		String coldChannelSize = "0";
		String patchSource_downloadURL = null;
		String patchSource_Id = "0";
		String chunkID = null;
		boolean patcUpdate_Enable = false;
		boolean coldChannel_Enable = false;
		String res = null;
		String vercode = "0";
		String vername = null;
		String downloadURL = null;
		String downloadSize = "0";
		String updateDesc = null;
		String filename = null;
		String crtlKey = null;
		String custKey = null;
		String it = null;
		try {
			// Text that is not JSON, or lacks SUSRESINFO or RES, jumps to the catch below with
			// every local still at its initial default, so the result carries a null RES.
			JSONObject jsonObj = new JSONObject(jsonstring);
			JSONObject SUSRESINFO = jsonObj.getJSONObject("SUSRESINFO");
			if (SUSRESINFO != null) {
				res = SUSRESINFO.getString("RES");
			}
			// Only a SUCCESS reply reads further. The eight keys below are required: a missing one
			// throws to the outer catch, and keys after it keep their defaults.
			if ("SUCCESS".equals(res)) {
				vercode = SUSRESINFO.getString("VerCode");
				vername = SUSRESINFO.getString("VerName");
				downloadURL = SUSRESINFO.getString("DownloadURL");
				downloadSize = SUSRESINFO.getString("Size");
				updateDesc = SUSRESINFO.getString("UpdateDesc");
				filename = SUSRESINFO.getString("FileName");
				channelKey = SUSRESINFO.getString("ChannelKey");
				packageId = SUSRESINFO.getString("PackageID");
				// FPMD5 is optional; when absent it becomes an empty string, not null.
				try {
					fullPkgMD5 = SUSRESINFO.getString("FPMD5");
				} catch (JSONException jsonx) {
					fullPkgMD5 = "";
				}

				// One try covers all three keys, so a missing CtrlKey also leaves CustKey and IT
				// null, and the null values then mark the reply invalid below.
				try {
					crtlKey = SUSRESINFO.getString("CtrlKey");
					custKey = SUSRESINFO.getString("CustKey");
					it = SUSRESINFO.getString("IT");
				} catch (JSONException e) {
				}
				// CMD5 is optional and stays null when absent.
				try {
					chunkID = SUSRESINFO.getString("CMD5");
				} catch (JSONException jsonex) {
					chunkID = null;
				}

				// Only PPF equal to Y selects the patch path; any other value or a missing key
				// selects the cold channel, so the two flags are always opposite here.
				try {
					patchUpdate = SUSRESINFO.getString("PPF");
					if (patchUpdate != null && "Y".equals(patchUpdate)) {
						patcUpdate_Enable = true;
						coldChannel_Enable = false;
					} else {
						patcUpdate_Enable = false;
						coldChannel_Enable = true;
					}

				} catch (JSONException jsonex) {
					patcUpdate_Enable = false;
					coldChannel_Enable = true;
				}

				if (patcUpdate_Enable) {
					// A missing patch key falls back to the cold channel, but fields read before
					// it keep their parsed values.
					try {
						String patchUpdateType = SUSRESINFO.getString("PPV");
						patchSource_VerCode = SUSRESINFO.getString("SPVC");// SPVC
						patchSource_MD5 = SUSRESINFO.getString("SPMD5");// SPMD5
						patchSource_size = SUSRESINFO.getString("SPSize");// SPSize
						coldChannelMD5 = SUSRESINFO.getString("PPMD5");// PPMD5
						coldChannelSize = SUSRESINFO.getString("PPSize");// PPSize
						coldChannelId = SUSRESINFO.getString("PPFN");// PPFN
						patchSource_Id = SUSRESINFO.getString("PPID");
						patchSource_downloadURL = SUSRESINFO.getString("DLPP"); // DLPP
						// Only the xdelta type is kept; any other type resets every patch field,
						// so the result looks like a full-package reply.
						if (patchUpdateType == null
								|| !"xdelta".equals(patchUpdateType)) {
							patcUpdate_Enable = false;
							coldChannel_Enable = true;
							patchUpdate = "N";
							patchSource_VerCode = "0";
							patchSource_MD5 = null;
							patchSource_size = "0";
							coldChannelSize = "0";
							patchSource_Id = "0";
							coldChannelMD5 = null;
							coldChannelId = null;
							patchSource_downloadURL = null;
						}
					} catch (JSONException jsonex) {
						patcUpdate_Enable = false;
						coldChannel_Enable = true;
					}
				}

				// Each known IT value turns on silent update in SUS and sets install type 1 to 4;
				// an unknown or missing value leaves SUS untouched.
				if (it != null && it.length() > 0) {
					if ("it_si_noprompt".equals(it)) {
						SUS.silentUpdateEnable();
						SUS.setInstallType(1);
					} else if ("it_si_notification".equals(it)) {
						SUS.silentUpdateEnable();
						SUS.setInstallType(2);
					} else if ("it_si_normal".equals(it)) {
						SUS.silentUpdateEnable();
						SUS.setInstallType(3);
					} else if ("it_sdk_autocheck".equals(it)) {
						SUS.silentUpdateEnable();
						SUS.setInstallType(4);
					}
				}

				// This flag only gates URL decoding and the patch checks. The parsed values reach
				// the result whether or not it is set, except a size or version code that is not a
				// number, which refuses the reply below.
				boolean invalid = false;

				// Size, VerCode, PackageID and CtrlKey must be non-empty and numeric; DownloadURL,
				// RES and ChannelKey non-empty; VerName, UpdateDesc, FileName and CustKey need
				// only be non-null.
				if (downloadSize == null || downloadSize.length() <= 0
						|| !CommonUtils.isNumeric(downloadSize)) {
					invalid = true;
				}

				if (vercode == null || vercode.length() <= 0
						|| !CommonUtils.isNumeric(vercode)) {
					invalid = true;
				}

				if (packageId == null || packageId.length() <= 0
						|| !CommonUtils.isNumeric(packageId)) {
					invalid = true;
				}

				if (crtlKey == null || crtlKey.length() <= 0
						|| !CommonUtils.isNumeric(crtlKey)) {
					invalid = true;
				}

				if (vername == null || vername.length() < 0) {
					invalid = true;
				}

				if (downloadURL == null || downloadURL.length() <= 0) {
					invalid = true;
				}

				if (updateDesc == null || updateDesc.length() < 0) {
					invalid = true;
				}

				if (filename == null || filename.length() < 0) {
					invalid = true;
				}

				if (custKey == null || custKey.length() < 0) {
					invalid = true;
				}

				if (res == null || res.length() <= 0) {
					invalid = true;
				}

				if (channelKey == null || channelKey.length() <= 0) {
					invalid = true;
				}

				if (packageId == null || packageId.length() <= 0
						|| !CommonUtils.isNumeric(packageId)) {
					invalid = true;
				}

				// Decoding runs only once every field above passed, so URLDecoder never receives
				// null; the one-argument decode turns %xx escapes and + back into characters using
				// the platform default charset.
				if (!invalid) {
					downloadURL = URLDecoder.decode(downloadURL);
					filename = URLDecoder.decode(filename);
					vercode = URLDecoder.decode(vercode);
					vername = URLDecoder.decode(vername);
					updateDesc = URLDecoder.decode(updateDesc);
					res = URLDecoder.decode(res);
					custKey = URLDecoder.decode(custKey);
					channelKey = URLDecoder.decode(channelKey);
					packageId = URLDecoder.decode(packageId);
					if (fullPkgMD5 != null) {
						fullPkgMD5 = URLDecoder.decode(fullPkgMD5);
					}

					if (chunkID != null) {
						chunkID = URLDecoder.decode(chunkID);
					}
				}

				// Each patch check is guarded by the flag, so the first missing or non-numeric
				// patch field stops the decoding of those after it.
				if (!invalid && patcUpdate_Enable && !coldChannel_Enable) {
					if (!invalid) {
						if (patchUpdate != null && patchUpdate.length() > 0) {
							patchUpdate = URLDecoder.decode(patchUpdate);
						} else {
							invalid = true;
						}
					}

					if (!invalid) {
						if (patchSource_VerCode == null
								|| patchSource_VerCode.length() <= 0
								|| !CommonUtils.isNumeric(patchSource_VerCode)) {
							invalid = true;
						}
					}

					if (!invalid) {
						if (patchSource_MD5 != null
								&& patchSource_MD5.length() > 0) {
							patchSource_MD5 = URLDecoder.decode(patchSource_MD5);
						} else {
							invalid = true;
						}
					}

					if (!invalid) {
						if (patchSource_size == null
								|| patchSource_size.length() <= 0
								|| !CommonUtils.isNumeric(patchSource_size)) {
							invalid = true;
						}
					}

					if (!invalid) {
						if (coldChannelMD5 != null
								&& coldChannelMD5.length() > 0) {
							coldChannelMD5 = URLDecoder.decode(coldChannelMD5);
						} else {
							invalid = true;
						}
					}

					if (!invalid) {
						if (coldChannelSize == null
								|| coldChannelSize.length() <= 0
								|| !CommonUtils.isNumeric(coldChannelSize)) {
							invalid = true;
						}
					}

					if (!invalid) {
						if (patchSource_MD5 != null
								&& patchSource_MD5.length() > 0) {
							patchSource_MD5 = URLDecoder.decode(patchSource_MD5);
						} else {
							invalid = true;
						}
					}

					if (!invalid) {
						if (coldChannelId != null
								&& coldChannelId.length() > 0) {
							coldChannelId = URLDecoder.decode(coldChannelId);
						} else {
							invalid = true;
						}
					}

					if (!invalid) {
						if (patchSource_Id == null || patchSource_Id.length() <= 0
								|| !CommonUtils.isNumeric(patchSource_Id)) {
							invalid = true;
						}
					}

					if (!invalid) {
						if (patchSource_downloadURL != null
								&& patchSource_downloadURL.length() > 0) {
							patchSource_downloadURL = URLDecoder
									.decode(patchSource_downloadURL);
						} else {
							invalid = true;
						}
					}
				}

				// CtrlKey is checked again because this runs even for an invalid reply. Force
				// update needs every bit of DEFAULT_THREAD_COUNT set in the key: if it held 4, a
				// key of 5 gives Yes and 3 gives No.
				if (crtlKey != null && crtlKey.length() > 0
						&& CommonUtils.isNumeric(crtlKey)) {
					int coldUpdate_Enable = Integer.valueOf(crtlKey).intValue()
							& SusConstants.DEFAULT_THREAD_COUNT.intValue();
					if (SusConstants.DEFAULT_THREAD_COUNT
							.equals(Integer.valueOf(coldUpdate_Enable))) {
						forceUpdate = "Yes";
					} else {
						forceUpdate = "No";
					}
				}
			}
		} catch (JSONException jsone) {
			// keep the values parsed so far
		}
		// A size or version code that is not a number refuses the reply, as a RES other than
		// SUCCESS does.
		if (!CommonUtils.isNumeric(downloadSize) || !CommonUtils.isNumeric(vercode)) {
			// Resetting the size to 0 keeps the Long conversion below from receiving a non-number.
			downloadSize = "0";
			res = null;
		}
		// Any unusable PPSize becomes 0 before its Long conversion; the patch flag is left as
		// parsed.
		if (coldChannelSize == null || coldChannelSize.length() <= 0
				|| !CommonUtils.isNumeric(coldChannelSize)) {
			coldChannelSize = "0";
		}

		// The caller's own package details come first, packagename and coldVersionCode filling two
		// positions each, followed by the parsed reply.
		UpdateQueryResult queryResult = new UpdateQueryResult(checkUpdateForce,
				packagename, coldVersionCode, coldVersionName, coldMD5,
				packagename, coldVersionCode,
				channelKey, vercode, vername, updateDesc, res, forceUpdate,
				custKey, patcUpdate_Enable, patchSource_VerCode,
				patchSource_MD5, patchSource_size, chunkID, fullPkgMD5,
				Long.valueOf(downloadSize).longValue(), filename,
				packageId, downloadURL, coldChannelMD5,
				Long.valueOf(coldChannelSize).longValue(),
				coldChannelId, patchSource_Id, patchSource_downloadURL);
		return queryResult;
	}

	/**
	 * A null result, or a resultType other than SUCCESS, LATESTVERSION or NOTFOUND, returns the
	 * default NOTFOUND body.
	 */
	public static String toResponseString(final UpdateQueryResult result) {
		String resultstring = "{\"RES\":\"" + "NOTFOUND" + "\"}"; // by default
		// we give
		// the
		// notfound
		if (result != null) {

			if ("SUCCESS".equals(result.resultType)) {
				StringBuilder builder = new StringBuilder();
				builder.append("{\"RES\":\"").append("SUCCESS").append("\"");
				String channelkey = result.channelKey;
				// The channel key Common is sent as the literal text null.
				if ("Common".equals(result.channelKey)) {
					channelkey = "null";
				}
				builder.append(",\"ChannelKey\":\"").append(
						URLEncoder.encode(channelkey)).append("\"");

				// Values are URL-encoded, so quotes become %22 and spaces +, which keeps this
				// hand-built JSON well formed.
				builder.append(",\"VerCode\":\"").append(
						URLEncoder.encode(result.newVerCode)).append("\"");
				builder.append(",\"VerName\":\"").append(
						URLEncoder.encode(result.newVerName)).append("\"");
				builder.append(",\"DownloadURL\":\"").append(
						URLEncoder.encode(result.newFullPKGDownloadURL))
						.append("\"");
				builder.append(",\"Size\":\"").append(
						URLEncoder.encode(String
								.valueOf((result.newFullPKGSize)))).append("\"");
				builder.append(",\"UpdateDesc\":\"").append(
						URLEncoder.encode(result.verDescribe)).append("\"");
				builder.append(",\"FileName\":\"").append(
						URLEncoder.encode(result.newFullPKGFileName)).append(
						"\"");
				builder.append(",\"ForceUpdate\":\"").append(
						URLEncoder.encode(result.forceUpdate)).append("\"");
				builder.append(",\"CustKey\":\"").append(
						URLEncoder.encode(result.custKey)).append("\"");

				// The closing quote of PackageId is left off: each later segment begins with the
				// quote that closes the previous value, so without forcePatch the text ends as
				// "PackageId":"7"}.
				builder.append(",\"PackageId\":\"").append(
						URLEncoder.encode(result.newFullPKGID));
				// forcePatch appends a Y patch marker and repeats the full size and file name
				// under FullPackSize and PromptFileName.
				if (result.forcePatch) {
					builder.append("\"").append(",\"PatchUpdate\":\"").append(
							"Y");
					builder.append("\"").append(",\"FullPackSize\":\"").append(
							URLEncoder.encode(String
									.valueOf(result.newFullPKGSize)));
					builder.append("\"").append(",\"PromptFileName\":\"")
							.append(
									URLEncoder.encode(String
											.valueOf(result.newFullPKGFileName)));
				}
				builder.append("\"").append("}");
				resultstring = builder.toString();
			} else if ("LATESTVERSION".equals(result.resultType)) {
				resultstring = CommonUtils.latestVersionResponse();
			} else if ("NOTFOUND".equals(result.resultType)) {
				resultstring = CommonUtils.notFoundResponse();
			}
		}
		return resultstring;
	}
}
