package hu.pridatra.report.ejb;

import com.google.common.collect.Maps;

import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.model.rule.decisiontable.model.Operator;
import hu.pridatra.webdp.model.rule.decisiontable.model.Variable;
import hu.pridatra.webdp.util.Assert;
import hu.pridatra.webdp.util.ReportUtil;
import hu.pridatra.webdp.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Util osztály saját paraméterezésű reportok lekérdezésének legyártására
 */
public class CustomReportParameterUtil {

	private static final String PARAMETER_EMPTY = "empty";

	/**
	 * A privát konstruktor miatt nem hozható létre példány
	 */
	private CustomReportParameterUtil() {

	}

	/**
	 * Statikus módon előállítja a szűrőparaméterekkel kitöltött jpql-t
	 * 
	 * Felismeri a szűrési paramétereket és hogy az paraméter mezőinek milyen művelettel
	 * kapcsolatban vannak (< max, > min, = val; IN esetén vesszővel elválasztott értékek)
	 * 
	 * @param jpql annotációban megadott jpql paraméterekkel együtt
	 * @param parameterList paraméter feltétel lista
	 * @param parameterValues paraméterek értéke, illetve névterei
	 * @return paraméterezett jpql nem névterekkel ellátva
	 */
	public static String processCustomFilterParameters(String jpql, List<Condition> parameterList,
			Map<String, Object> parameterValues) {
		// A null or empty query, or no conditions, returns the query unchanged and leaves
		// parameterValues untouched.
		if (StringUtils.isEmpty(jpql) || parameterList == null || parameterList.isEmpty()) {
			return jpql;
		}

		// A null map is replaced by a local one, so values bound below are not visible to the
		// caller in that case.
		if (parameterValues == null) {
			parameterValues = Maps.newHashMap();
		}

		for (Condition condition : parameterList) {
			Operator parameterOperator = condition.getVariable().getOperator();
			Object parameterValue = condition.getValue();

			// '#'-al azonosítjuk a változót
			String criteria = '#' + ReportUtil.getParameterNameWithOperator(condition.getVariable());
			String parameterId = getParameterIdWithOperator(condition.getVariable());
			String emptyCheckParameter = criteria + "." + PARAMETER_EMPTY;

			boolean isEmptyContainsValue = false;

			// IN-be illesztésén ellenőrzése a " -ák csomagolása is 
			if (Operator.CONTAINS.equals(parameterOperator)) {
				// CONTAINS values are written into the query as literal text, not bound; clearing
				// the id sends them to the literal branch below.
				parameterId = null;
				if (parameterValue != null) {
					StringBuilder valueBuilder = new StringBuilder();
					// Example: "a, x/y/b" becomes "'a','b'". An item with exactly three "/" parts
					// keeps only the third, and quotes and backslashes are stripped from each
					// item.
					String[] valueArray = parameterValue.toString().trim().split(",");

					for (String value : valueArray) {
						String paramValue = value.trim();
						String paramValueArray[] = paramValue.split("/");

						if (paramValueArray.length == 3) {
							paramValue = paramValueArray[2];
						}

						valueBuilder.append("'")
								.append(paramValue.replaceAll("\"", "").replaceAll("'", "").replace("\\", ""))
								.append("'").append(",");
					}

					int length = valueBuilder.length();
					// Drops the trailing comma.
					parameterValue = valueBuilder.replace(length - 1, length, "").toString();
				} else {
					parameterValue = "''";
				}

				// An empty or null CONTAINS value ends up as "''", which counts as empty for the
				// empty check.
				isEmptyContainsValue = "''".equals(parameterValue.toString());
			}

			// ha be van állítva üres paraméter ellenőrzés
			if (jpql.contains(emptyCheckParameter)) {
				// Must run before the plain criteria replacement, because criteria is a prefix of
				// "criteria.empty". Null, an empty string or an empty CONTAINS list gives "1 = 1";
				// anything else gives "1 != 1".
				jpql = jpql.replaceAll(
						emptyCheckParameter,
						parameterValue == null || parameterValue instanceof String
								&& (StringUtils.isEmpty((String) parameterValue) || isEmptyContainsValue) ? "1 = 1" : "1 != 1");

			}

			// változó paraméterek behelyettesítése
			if (jpql.contains(criteria)) {
				if (StringUtils.isEmpty(parameterId)) {

					// quoteReplacement keeps "$" and "\" in the value literal; null is inlined as
					// ''.
					jpql = jpql.replaceAll(criteria, Matcher.quoteReplacement(parameterValue != null ? parameterValue.toString() : "''"));
				} else {

					// The value is bound by name in the map passed in, and the placeholder becomes
					// a named JPQL parameter.
					parameterValues.put(parameterId, parameterValue);

					jpql = jpql.replaceAll(criteria, ":" + parameterId);
				}
			}
		}

		return jpql;
	}

	/**
	 * Feltétel operátorából megállapítja, hogy kell levágni illetve hozzarakni a paraméter azonosítójához
	 * amit majd keresünk a parameterValues-ben.
	 *
	 * @param variable a feltétel változója
	 * @return paraméter azonosító lecsupaszítva a mező nevét
	 */
	private static String getParameterIdWithOperator(Variable variable) {
		// Example: "person.age" with LESS_THEN gives "person_age_max". Operators other than
		// EQUALS, LESS_THEN and GREATER_THEN keep the bare name. Dots become "_" in every case.
		Assert.notNull(variable);

		String delimiter = "_";
		String parameterId;
		switch (variable.getOperator()) {
		case EQUALS:
			parameterId = variable.getName() + delimiter + "val";
			break;
		case LESS_THEN:
			parameterId = variable.getName() + delimiter + "max";
			break;
		case GREATER_THEN:
			parameterId = variable.getName() + delimiter + "min";
			break;
		default:
			parameterId = variable.getName();
		}

		// a paraméter azonosítóban a pontokat _-ra cseréljük
		return parameterId.replaceAll("\\.", "_");
	}

}
