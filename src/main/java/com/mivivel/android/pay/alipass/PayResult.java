package com.mivivel.android.pay.alipass;

/**
 * The answer of PayTask.pay, split into its parts; the raw text has the form
 * resultStatus={..};memo={..};result={..}.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Splitting on "};" leaves the closing brace only on the last part; memo is read but not
		// kept.
		String[] resultParams = rawResult.split("\\};");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * Returns what follows key={, without the closing brace of the last part.
	 */
	private String getValue(String content, String key) {
		// Skips the key plus "={", two characters; for example, result={abc} gives abc.
		String value = content.substring(key.length() + 2);
		if (value.endsWith("}")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
