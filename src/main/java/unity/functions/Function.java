package unity.functions;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import unity.engine.Tuple;
import unity.jdbc.UnityDriver;
import unity.predicates.Predicate;

/**
 * A function of argument expressions; holds the arguments and the conversion and arithmetic rules they share.
 */
public abstract class Function extends Expression {
	/**
	 * Subclasses read arguments by position. A null entry is an absent optional argument.
	 */
	protected Expression[] args;

	/**
	 * Creates a function returning the given type over the arguments (null arguments are absent optional ones).
	 */
	protected Function(int returnType, Expression... args) {
		this.returnType = returnType;
		this.args = args;
		// Only present arguments get a parent link.
		for (Expression a : args)
			if (a != null)
				a.setParent(this);
	}

	/**
	 * Checks the first numParams arguments against the declared types, wrapping each argument of another type in a
	 * F_Cast (Types.OTHER accepts any type); more arguments than declared types is an error.
	 */
	public static Expression[] validateTypes(String name, int[] types, Expression[] params, int numParams) throws SQLException {
		// Fewer arguments than types is accepted, which leaves the trailing optional parameters
		// unchecked.
		if (numParams > types.length)
			throw new SQLException(UnityDriver.i18n.getString("LQExprNode.WrongNumParameters") + name + ' ' + UnityDriver.i18n.getString("LQExprNode.Received") + numParams + ' ' + UnityDriver.i18n.getString("LQExprNode.Expected") + types.length);
		// A mismatched argument is wrapped in a cast rather than rejected. The caller's array is
		// changed in place and also returned.
		for (int i = 0; i < numParams; i++)
			if (types[i] != Types.OTHER && params[i].getReturnType() != types[i])
				params[i] = new F_Cast(params[i], params[i].getReturnType(), types[i]);
		return params;
	}

	/**
	 * Checks all arguments against the declared types, as the four-argument form.
	 */
	public static Expression[] validateTypes(String name, int[] types, Expression[] params) throws SQLException {
		return validateTypes(name, types, params, params.length);
	}

	/**
	 * Converts a value to a java.sql.Types type where it can (strings to numbers or dates, numbers across, anything to
	 * text) and returns it unchanged where it cannot.
	 */
	static Object convert(Object v, int t) {
		if (v == null)
			return null;
		try {
			switch (t) {
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB:
				return v.toString();
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
				// Integer types go through DECIMAL, so '12.7' becomes 12. A value beyond int range
				// keeps only its low 32 bits.
				return ((BigDecimal) convert(v, Types.DECIMAL)).intValue();
			case Types.BIGINT:
				return ((BigDecimal) convert(v, Types.DECIMAL)).longValue();
			case Types.DECIMAL: case Types.NUMERIC:
				// A BigDecimal built from text keeps the written scale; a Double goes through its
				// toString text.
				return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
				return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
			case Types.BOOLEAN: case Types.BIT:
				// Any non-zero number is true. Text is true only for 'true' in any case, and every
				// other text is false.
				return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				// Any java.util.Date subclass keeps its instant. Other values are parsed from
				// their trimmed text.
				LocalDateTime d = v instanceof java.util.Date ? new Timestamp(((java.util.Date) v).getTime()).toLocalDateTime() : parse(v.toString().trim());
				return t == Types.DATE ? java.sql.Date.valueOf(d.toLocalDate()) : t == Types.TIME ? Time.valueOf(d.toLocalTime()) : Timestamp.valueOf(d);
			default:
				return v;
			}
		} catch (RuntimeException e) {
			return v;
		}
	}

	private static LocalDateTime parse(String s) {
		// Text without a colon is a date at midnight. Text with a colon but no dash is a time on
		// LocalDate.EPOCH. Anything else must be in Timestamp.valueOf format.
		if (s.indexOf(':') < 0)
			return LocalDate.parse(s).atStartOfDay();
		return s.indexOf('-') < 0 ? LocalTime.parse(s).atDate(LocalDate.EPOCH) : Timestamp.valueOf(s).toLocalDateTime();
	}

	/**
	 * Returns the java.sql.Types code for a value's class.
	 */
	static int typeOf(Object v) {
		if (v instanceof String)
			return Types.VARCHAR;
		if (v instanceof Integer || v instanceof Short || v instanceof Byte)
			return Types.INTEGER;
		if (v instanceof Long)
			return Types.BIGINT;
		if (v instanceof BigDecimal || v instanceof java.math.BigInteger)
			return Types.DECIMAL;
		if (v instanceof Number)
			return Types.DOUBLE;
		if (v instanceof Boolean)
			return Types.BOOLEAN;
		if (v instanceof java.sql.Date)
			return Types.DATE;
		if (v instanceof Time)
			return Types.TIME;
		return v instanceof java.util.Date ? Types.TIMESTAMP : v == null ? Types.NULL : Types.OTHER;
	}

	/**
	 * Returns the type of a numeric operation: INTEGER for integers, BIGINT with a BIGINT, DECIMAL with a DECIMAL,
	 * else DOUBLE.
	 */
	protected static int numericType(int a, int b) {
		// The array is indexed by rank, so the wider operand wins: INTEGER with DECIMAL gives
		// DECIMAL, and any non-numeric type ranks as DOUBLE.
		final int[] result = {Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.DOUBLE};
		return result[Math.max(rank(a), rank(b))];
	}

	private static int rank(int t) {
		switch (t) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
			return 0;
		case Types.BIGINT:
			return 1;
		case Types.DECIMAL: case Types.NUMERIC:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * True for the character string types.
	 */
	protected static boolean isString(int t) {
		return t == Types.VARCHAR || t == Types.CHAR || t == Types.LONGVARCHAR || t == Types.NCHAR || t == Types.NVARCHAR || t == Types.CLOB;
	}

	/**
	 * Evaluates the arguments, a list (a subquery's result) as its first value; null when a present argument is null
	 * (an absent one gives a null entry).
	 */
	protected Object[] values(Tuple t) throws SQLException {
		Object[] v = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			if (args[i] != null && (v[i] = Predicate.first(args[i].evaluate(t))) == null)
				return null;
		return v;
	}

	/**
	 * Applies a binary arithmetic or bit operator (+ - * / % &amp; | ^) to two values in the return type.
	 */
	protected Object arith(char op, Object[] v) {
		if (v == null)
			return null;
		// Both operands go through BigDecimal, so the arithmetic is exact before the result is
		// converted to returnType.
		BigDecimal a = (BigDecimal) convert(v[0], Types.DECIMAL), b = (BigDecimal) convert(v[1], Types.DECIMAL), r;
		switch (op) {
		case '+': r = a.add(b); break;
		case '-': r = a.subtract(b); break;
		case '*': r = a.multiply(b); break;
		// Integer return types keep only the integral part, so 7 / 2 gives 3. Other types use 16
		// significant digits. A zero divisor throws ArithmeticException.
		case '/': r = rank(returnType) < 2 ? a.divideToIntegralValue(b) : a.divide(b, MathContext.DECIMAL64); break;
		// The remainder keeps the dividend's sign, so -7 % 3 gives -1.
		case '%': r = a.remainder(b); break;
		// The bit operators drop any fraction through toBigInteger before combining.
		case '&': r = new BigDecimal(a.toBigInteger().and(b.toBigInteger())); break;
		case '|': r = new BigDecimal(a.toBigInteger().or(b.toBigInteger())); break;
		// Every other operator character falls through to XOR.
		default: r = new BigDecimal(a.toBigInteger().xor(b.toBigInteger()));
		}
		return convert(r, returnType);
	}
}
