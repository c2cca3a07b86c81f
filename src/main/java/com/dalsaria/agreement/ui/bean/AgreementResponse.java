/*
 * Read-only model of the agreement response. It holds a time, background fields and a list of
 * title/url items. Its fields are private and have no setters, so they are filled by reflection,
 * for example by JSON parsing.
 */
package com.dalsaria.agreement.ui.bean;

import java.util.List;

public class AgreementResponse {

	private AgreementContentData data;

	public AgreementContentData getData() {
		return data;
	}

	public static class AgreementContentData {
		/**
		 * AgreementActivity saves this value under "update_time" when the user agrees.
		 */
		private String time;
		private String bg;
		private String bgColor;
		/**
		 * May be null; addLinks then adds no links.
		 */
		private List<AgreementData> agreementList;

		public String getTime() {
			return time;
		}

		public String getBg() {
			return bg;
		}

		public String getBgColor() {
			return bgColor;
		}

		public List<AgreementData> getAgreementList() {
			return agreementList;
		}

		public static class AgreementData {
			private String title;
			private String url;

			public String getTitle() {
				return title;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
