/*
 * Reply model for the upgrade-info query, carrying the offered version, the package path and the
 * package size, all as strings.
 */
package com.zalbera.webaischool.logic.publics.update.request.model;

import com.zalbera.aischool.service.entity.BaseResponse;

public class CheckUpgradeInfoRsp extends BaseResponse<CheckUpgradeInfoRsp> {
		
		/**
		 * 默认序列化版本ID
		 */
		private static final long serialVersionUID = 1L;
		
		private String     versionNo = null;

		/**
		 * Joined after a slash to the configured redirect base to form the download URL.
		 */
		private String packagePath = null;

		/**
		 * Kept as text; the version check parses it with Long.valueOf and treats null or empty as
		 * no package.
		 */
		private String packageSize = null;

		private String      relativePath;

		public String getRelativePath() {
			return relativePath;
		}

		public void setRelativePath(String relativePath) {
			this.relativePath = relativePath;
		}

		public String getVersionNo() {
			return versionNo;
		}

		public void setVersionNo(String versionNo) {
			this.versionNo = versionNo;
		}

		public String getPackagePath() {
			return packagePath;
		}

		public void setPackagePath(String packagePath) {
			this.packagePath = packagePath;
		}

		public String getPackageSize() {
			return packageSize;
		}

		public void setPackageSize(String packageSize) {
			this.packageSize = packageSize;
		}
}
