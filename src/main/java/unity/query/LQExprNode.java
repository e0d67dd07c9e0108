package unity.query;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Matcher;

import pig.query.PigOperation;

import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceTable;
import unity.annotation.SourceDatabase;
import unity.annotation.SourceField;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.functions.ConstantValue;
import unity.functions.Divide;
import unity.functions.ExprList;
import unity.functions.Expression;
import unity.functions.ExtractAttribute;
import unity.functions.ExtractAttributeParentQuery;
import unity.functions.F_Adddate;
import unity.functions.F_Bitand;
import unity.functions.F_Bitor;
import unity.functions.F_Bitxor;
import unity.functions.F_Cast;
import unity.functions.F_Ceiling;
import unity.functions.F_Datesub;
import unity.functions.F_Day;
import unity.functions.F_Length;
import unity.functions.F_Lower;
import unity.functions.F_Substring;
import unity.functions.F_Trim;
import unity.functions.F_Upper;
import unity.functions.Function;
import unity.functions.Interval;
import unity.functions.Minus;
import unity.functions.Modulus;
import unity.functions.Multiply;
import unity.functions.Null;
import unity.functions.Plus;
import unity.functions.SubqueryValue;
import unity.generic.jdbc.Parameter;
import unity.jdbc.UnityDriver;
import unity.mapping.DatabaseMapping;
import unity.mapping.GlobalFunction;
import unity.operators.Operator;
import unity.util.StringFunc;

/**
 * LQExprNode
 * Node in Unity query representing expressions, typically used in
 * SELECT, JOIN and HAVING clauses.
 */
public class LQExprNode extends LQNode implements Cloneable
{
		private static final long serialVersionUID = 1L;
		// Potential packages to look for implemented functions:
		protected static String[] packages = {"unity.functions.", ""};

	    /** Constructor.
	    *  Simple constructor designed to call super constructor
	    */
		public LQExprNode()
		{ super(); }

		/**
		 * Copy constructor.
		 * @param n existing node to copy
		 */
		public LQExprNode(LQExprNode n)
		{
			super(n);
		}

		/**
		 * Maps node type to a JDBC type. Field refs report their source type; math nodes (126)
		 * take the left operand type unless either side is VARCHAR. Anything undetermined falls
		 * back to INTEGER.
		 */
		public int getOutputType() {
			if(type == 101){
				return java.sql.Types.VARCHAR;
			} else if (type == 104){
				return java.sql.Types.INTEGER;
			} else if (type == 105){
				return java.sql.Types.DOUBLE;
			} else if (type == 140){
				return java.sql.Types.DATE;
			} else if (type == 141){
				return java.sql.Types.TIME;
			} else if (type == 142){
				return java.sql.Types.TIMESTAMP;
			} else if (type == 100){
				if(content != null && content instanceof GQFieldRef){
					GQFieldRef fref = (GQFieldRef)content;
					SourceField sf = fref.getField();
					if(sf !=null) return sf.getDataType();
				}
			} else if (type == 126){
				// Use the left type to determine the type of the math expression.
				LQExprNode leftExpr = (LQExprNode)(getChild(0));
				LQExprNode rightExpr = (LQExprNode)(getChild(1));
				int leftType = leftExpr.getOutputType();
				int rightType = rightExpr.getOutputType();

				// If either side is a VARCHAR, the result is a VARCHAR
				if ((leftType == java.sql.Types.VARCHAR) || (rightType == java.sql.Types.VARCHAR))
				{
					return java.sql.Types.VARCHAR;
				}
				else
				{
					return leftType;
				}
			}

		   	// Default when the type cannot be determined
		   	return java.sql.Types.INTEGER;
		}

		public boolean isString(){
			int outputType = getOutputType();
			return (outputType == java.sql.Types.VARCHAR || outputType == java.sql.Types.CHAR);
		}

		/**
		 * A constant node has type 101, 104, 105 or 127.
		 */
		public boolean isConstant(){
			return type == 101 || type == 104 || type == 105 || type == 127;
		}

		private String processDate() {
			String separator = "'";
			// Get delimiter character for use in query generation.
			final String CHARACTER_KEY = "#DATE_DELIMITER#";
			// The delimiter comes from the database mapping, replacing the single-quote default,
			// so date literals are quoted in the target database's style.
			separator = DatabaseMapping.getMappingText(CHARACTER_KEY, getDatabase(), this);

			// Content that is not a Date is emitted as it is, without delimiters.
			if(!(getContent() instanceof Date)) {
				return getContent().toString();
			} else {
				Date dt = (Date) getContent();
				if(type == 140) {
					// Format with left-zero padding.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					return separator + df.format(dt) + separator;
				} else if (type == 141) {
					DateFormat df = new SimpleDateFormat("HH:mm:ss");
					return separator + df.format(dt) + separator;
				} else if (type == 142) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					return separator + df.format(dt) + separator;
				}
				// Reached only for a Date held by a non-date type.
				return "ERROR";
			}
		}

		private String processIdentifier() {
			// For this database id, return just the column name
			if (database != null && database.getDatabase() != null && database.getDatabase().getDatabaseId()==97001100 )
			{ 
				return ((GQFieldRef)getContent()).getField().getColumnName(); }
			else
			{
				// Differentiate between table ref or field ref...
				if(getContent() instanceof GQFieldRef) {
					return ((GQFieldRef)getContent()).getLocalName();
				} else if (getContent() instanceof GQTableRef) {
					return ((GQTableRef)getContent()).getLocalName();
				} else if (getContent() != null) {
					// Maybe it's just a string...
					return getContent().toString();
				}
			}
			return "ERROR";
		}

		private String processAsIdentifier()
		{
			// Handles "as" phrases like "fname as first_name".
			char delimitChar = '"';
			final String ASTEXT_KEY = "#AS#";
			String asText = DatabaseMapping.getMappingText(ASTEXT_KEY, getDatabase(), this);
			// Only aliases in double quotes are re-delimited with the target's delimiter. The
			// default stays double quote when no source database is known.
			String alias = getChild(1).generateSQL();
			if(StringFunc.isDelimited(alias, '"')) {
				// Re-delimit the alias with the database's delimiter character.
				delimitChar = '"';

				if(getDatabase()!=null && getDatabase().getDatabase() != null)
					delimitChar=getDatabase().getDatabase().getDelimitChar();
				alias = StringFunc.delimitName(alias, delimitChar );
			}

			// An empty quoted alias means no alias, so only the expression is emitted.
			if(alias.equals(StringFunc.delimitName("", delimitChar))) {
				// If no name was supplied, just return field name
				return this.getChild(0).generateSQL();
			} else {
				return this.getChild(0).generateSQL() + asText + alias;
			}
		}

	    /**
	     * Calls fully-qualified expression to generate SQL representation.
		 * @return string representing node, suitable for SQL statments
		 */
		public String generateSQL()
		{
			if(type == 6){
				return ((GQTableRef)content).getLocalName();
			} else if (type == 101) {
				String result = getContent().toString();

				// Check if there's an escape character for backslashes and
				// use it if so...
				if(getDatabase() != null) {
					GQDatabaseRef dbref = this.getDatabase();
					SourceDatabase db = dbref.getDatabase();
					if(db != null) {
						Object val = dbref.getDatabase().getProperty("string_escape_backslash");
						if(val != null) {
							String pattern = val.toString();
							// Every backslash is prefixed with the database's escape text.
							// quoteReplacement keeps backslash or dollar characters in that text
							// from being read as regex replacement syntax.
							result = result.replaceAll("\\\\", Matcher.quoteReplacement('\\' + pattern));
						}
					}
				}

				return result;
			} else if (type == 127 || type == 104 || type == 105 || type == 117 || type == 130) {
				return getContent().toString();
			} else if (type == 151) {
				// Just return what the content was!
				return getContent().toString();
			} else if (type == 140 || type == 141 || type == 142) {
				return processDate();
			} else if (type == 100) {
				return processIdentifier();
			} else if (type == 103) {
				return processAsIdentifier();
			} else if (type == 120) {
		       	return ((LQExprNode)getContent()).generateSQL();	// Query nodes contain expressions as content
			} else if (type == 134) {
				// Generate a bracketed list with values delimited with commas.
				if(content instanceof ArrayList) {
					// Cast to expected type
					ArrayList<LQExprNode> exprList = (ArrayList<LQExprNode>)content;
					StringBuffer buf = new StringBuffer(100);
					buf.append('(');

					int i;
					// All elements except the last get a trailing ", ". An empty list yields "()".
					for(i = 0; i < (exprList.size() - 1); i++) {
						buf.append(exprList.get(i).generateSQL() + ", ");
					}
					if(exprList.size() > 0) {
						// Append the final value without a comma separator.
						buf.append(exprList.get(exprList.size() - 1).generateSQL());
					}
					buf.append(')');

					return buf.toString();
				}
			} else if (type == 125 || type == 102 || type == 124) {
		       	return DatabaseMapping.convert(this);
			} else if (type == 145) {
				Object obj = getContent();

				if(obj == null){
					return "NULL";
				}else if(!(obj instanceof Parameter)){
					// A value that setParameter stored renders as a literal: numbers as they are, others quoted.
					return Parameter.toSQLString(obj);
				}else{
					Parameter p = (Parameter)getContent();
					if(p != null)
						return p.toSQLString();
				}
		    /* Check if the logical query node has a mathematical operation */
			} else if (type == 126){
					String op = getContent().toString();
					LQExprNode leftExpr, rightExpr;
					leftExpr = (LQExprNode)(getChild(0));
					rightExpr = (LQExprNode)(getChild(1));

					// If + is used, check if a child is a string. If so, do a concatenate...
					if(op.equals("||") || (op.equals("+") && (leftExpr.isString() || rightExpr.isString()))){
						ArrayList<String> param = new ArrayList<String>(2);

						// For this database id, non-string operands are cast to VARCHAR explicitly
						if (!leftExpr.isString() && leftExpr.database != null
						 && leftExpr.database.getDatabase()!=null
						 && leftExpr.database.getDatabase().getDatabaseId() == 71150500) 
							param.add("CAST("+leftExpr.generateSQL()+" AS VARCHAR)");
						else
							param.add(leftExpr.generateSQL());

						if (!rightExpr.isString() && rightExpr.database != null
						 && rightExpr.database.getDatabase()!=null
						 && rightExpr.database.getDatabase().getDatabaseId() == 71150500) 
							param.add("CAST("+rightExpr.generateSQL()+" AS VARCHAR)");
						else
							param.add(rightExpr.generateSQL());
						return DatabaseMapping.convertUnity("CONCATENATE", this, param, this);
					}else if(op.equals("|") || op.equals("&") || op.equals("^")){
						// Bit operation
						ArrayList<String> param = new ArrayList<String>(2);
						param.add(leftExpr.generateSQL());
						param.add(rightExpr.generateSQL());
						return DatabaseMapping.convertUnity(op, this, param, this);
					}else{
						// Just a number or date operation - no need for any processing
						if(parent == null)
							return "(" + leftExpr.generateSQL() + getContent() + rightExpr.generateSQL() + ")";
						else return "(" + leftExpr.generateSQL() + getContent() + rightExpr.generateSQL() + ")";
					}
				} else if (type == 131 || type == 132) {
					String op = getContent().toString();
					op = op.toUpperCase();

					return op;
				} else if ((type == 129) && (getChild(1).getType() == 101)) {
					// A quoted string child is unwrapped: doubled quotes are collapsed and the
					// outer quote pair is stripped, e.g. 'it''s' becomes it's.
					String val = getChild(1).generateSQL();
					val = val.replaceAll("''", "'");

					// Strip the surrounding quotes.
					return val.substring(1, val.length() - 1);

				} else if (type == 129) {
					// Try to evaluate the value expression directly
					try {
						LQExprNode childNode = (LQExprNode)getChild(1);
						// The child is evaluated against an empty tuple, so this only works for
						// constant expressions. Any failure falls back to the child's SQL text.
						Expression expr = childNode.buildExpression(outputRelation, new Attribute(), new GlobalQuery(), null, this.op);

						Object val = expr.evaluate(new Tuple());
						if(val != null) {
							return val.toString();
						}
					} catch (Exception e) {
						// Fall back to the generated SQL of the child
					}
					return getChild(1).generateSQL();
				} else if (type == 17) {
					SubQuery sq = (SubQuery)getContent();
					// The subquery SQL is flattened to one line and parenthesised so it can be
					// embedded inline.
					return "(" + StringFunc.oneLineSQL(Optimizer.buildSQL(sq.getLogicalQueryTree().getRoot())) + ')';
				}
				return UnityDriver.i18n.getString("LQExprNode.GenerateSQLError");
			}

		/**
		 * Find the source field underlying the current GQFieldRef reference, and its position in tuple.
		 *
		 * @param ref GQFieldRef for the field we are looking for.
		 * @param inputRelation Relation to search
		 * @param buf StringBuilder to be populated upon return with the Pig field reference
		 * @param includeTableName boolean flag to indicate whether the table name should be included
		 * @return int index of the field reference in the inputRelation.  -1 if not found.
		 */
		private int findFieldByReferencePig(GQFieldRef ref, Relation inputRelation, StringBuilder buf, boolean includeTableName) {
			// Field refs are matched by identity, not by name. Nested relations are searched
			// recursively with the attribute name prefixed, e.g. "A.x". A match inside a nested
			// relation stops the outer scan, and its result is returned even when it is -1.
			for(int i = 0; i < inputRelation.getNumAttributes(); i++) {
				Attribute a = inputRelation.getAttribute(i);
				Object r = a.getReference();
				if(r instanceof GQFieldRef) {
					if(r == ref) {
						if(includeTableName) {
							// If includeTableName flag is true, we are looking for a reference prefixed with the table name
							String tableName = ref.getTable().getAliasName();
							if(tableName == null) {
								tableName = ref.getTable().getLocalName();
							}
							// The table prefix is added only when nothing is in the buffer yet, so
							// a nested-relation prefix already written is not doubled.
							if(buf.length() == 0) {
								buf.append(tableName);
								buf.append(".");
							}
							buf.append(a.getName());
							return i;
						} else {
							// If includeTableName flag is false, we are looking for a reference without the table name
							String columnName;
							if(ref.getField()!=null){
								columnName = a.getName();
							}else{
								// If the field is null it means the select statement was something like: "select count(*)" with no column name
								// In this case we return Pig's $<col> notation, which is $0 for the first column, $1 for the second, and so on...
								columnName = "$"+i;
							}
							buf.append(columnName);
							return i;
						}
					}
				}else if(r instanceof Relation){
					buf.append(a.getName()+".");
					return findFieldByReferencePig(ref,(Relation)r,buf,includeTableName);
				}else{
					// Handle the case of a group by field.
					// In this case the  reference will be an ArrayList of LQExprNodes, where each node represents each
					// field in the group by clause.
					if(a.getName().equals("group")){
						Object obj = getContent();
						if(obj instanceof GQFieldRef){
							String columnName = ((GQFieldRef)getContent()).getField().getColumnName();
							// The group-by list is always read from attribute 0 of the input
							// relation, whichever attribute is named "group".
							ArrayList<LQExprNode> groupList = (ArrayList<LQExprNode>)inputRelation.getAttribute(0).getReference();
							for(int j=0; j<groupList.size(); j++){
								LQExprNode en = groupList.get(j);
								if(en.getContent().toString().equalsIgnoreCase(columnName)){
									// If the group by statement contains more than 1 field, we return group.$<col> notation.
									// We need this because in pig the group by returns a tuple where the first attribute is the name of 
									// the field (group) and the remaining attributes are in an inner tuple.
									if(groupList.size()>1){
										buf.append("group.$"+j);
									// If the group by statement contains only 1 field, we return $<col> notation.
									}else{
										buf.append("$"+j);
									}
									return i;
								}
							}
						}
					}
				}
			}
			return -1;
		}

	    /**
	     * Same as generateSQL except that this method is to generate Pig Latin version.
		 * @return strings representing node, suitable for Pig Latin statements
		 */
		public String generatePig(Relation inputRelation)
		{
			if(type == 6){
				return ((GQTableRef)content).getLocalName();
			} else if (type == 101 || type == 127 || type == 104 || type == 105 || type == 117 || type == 130) {
				return getContent().toString();
			} else if (type == 140 || type == 141 || type == 142) {
				return processDate();
			} else if (type == 100) {
				// If LQExprNode is a field reference, find it in input relation and use it

				LQNode parent = getParent();
				// Table-qualified names are used only when the parent is an aggregate (type 125).
				boolean includeTable = (parent!=null && parent.getType()==125) ? true : false;
				StringBuilder buf = new StringBuilder();
				int idx = findFieldByReferencePig((GQFieldRef)getContent(), inputRelation, buf, includeTable);

				if(idx >= 0) {
					return buf.toString();
				}
				// Otherwise use the column name
				return ((GQFieldRef)getContent()).getField().getColumnName();
			} else if (type == 103) {
				return getChild(0).generatePig(inputRelation);
			} else if (type == 120) {
		       	return ((LQExprNode)getContent()).generatePig(inputRelation);	// Query nodes contain expressions as content
			} else if (type == 134) {
				// Generate a bracketed list with values delimited with commas.
				if(content instanceof ArrayList) {
					// Cast to expected type
					ArrayList<LQExprNode> exprList = (ArrayList<LQExprNode>)content;
					StringBuffer buf = new StringBuffer(100);
					buf.append('(');

					int i;
					for(i = 0; i < (exprList.size() - 1); i++) {
						buf.append(exprList.get(i).generatePig(inputRelation) + ", ");
					}
					if(exprList.size() > 0) {
						// Append the final value without a comma separator.
						buf.append(exprList.get(exprList.size() - 1).generatePig(inputRelation));
					}
					buf.append(')');

					return buf.toString();
				}
			} else if (type == 125 || type == 102 || type == 124) {
		       	
				// Special case for count(*), which in pig needs to be "COUNT_STAR(alias)"
				if(125==type){
					if(getContent().toString().equalsIgnoreCase("COUNT")){
						LQExprNode child = (LQExprNode)getChild(0);
						if(child.getContent().toString().equals("*")){
							// COUNT(*) must name the grouped alias in Pig. The alias is cut from
							// the GROUP statement text: it starts six characters after "GROUP" and
							// ends one character before "BY", or before "ALL" when there is no BY.
							LQGroupByNode node = (LQGroupByNode) child.getReference();
							PigOperation pigop = (PigOperation)node.getReference();
							String statement = pigop.getText();
							int idx = statement.indexOf("GROUP");
							int idx2 = statement.indexOf("BY");
							if(idx2<0) idx2 = statement.indexOf("ALL");
							String alias = statement.substring(idx+6,idx2-1); 
							return "COUNT_STAR("+alias+")";	
						}
					}
				}
				
				Object obj = getReference();
				if(obj instanceof GQFieldRef){
					StringBuilder buf = new StringBuilder();
					int idx = findFieldByReferencePig((GQFieldRef)obj, inputRelation, buf, false);
					if(idx >= 0) {
						return buf.toString();
					}
				}
				return DatabaseMapping.convertPig(this, inputRelation);
		    /* Check if the logical query node has a mathematical operation */
			} else if (type == 126){
					String op = getContent().toString();
					LQExprNode leftExpr, rightExpr;
					leftExpr = (LQExprNode)(getChild(0));
					rightExpr = (LQExprNode)(getChild(1));

					// If + is used, check if a child is a string. If so, do a concatenate...
					if(op.equals("||") || (op.equals("+") && (leftExpr.isString() || rightExpr.isString()))){
						ArrayList<String> param = new ArrayList<String>(2);

						// For this database id, non-string operands are cast to VARCHAR explicitly
						if (!leftExpr.isString() && leftExpr.database != null
						 && leftExpr.database.getDatabase()!=null
						 && leftExpr.database.getDatabase().getDatabaseId() == 71150500) 
							param.add("CAST("+leftExpr.generatePig(inputRelation)+" AS VARCHAR)");
						else
							param.add(leftExpr.generatePig(inputRelation));

						if (!rightExpr.isString() && rightExpr.database != null
						 && rightExpr.database.getDatabase()!=null
						 && rightExpr.database.getDatabase().getDatabaseId() == 71150500) 
							param.add("CAST("+rightExpr.generatePig(inputRelation)+" AS VARCHAR)");
						else
							param.add(rightExpr.generatePig(inputRelation));
						return DatabaseMapping.convertUnity("CONCATENATE", this, param, this);
					}else if(op.equals("|") || op.equals("&") || op.equals("^")){
						// Bit operation
						ArrayList<String> param = new ArrayList<String>(2);
						param.add(leftExpr.generateSQL());
						param.add(rightExpr.generateSQL());
						return DatabaseMapping.convertUnity(op, this, param, this);
					}else{
						// Just a number or date operation - no need for any processing
						if(parent == null)
							return "(" + leftExpr.generatePig(inputRelation) + getContent() + rightExpr.generatePig(inputRelation) + ")";
						else return "(" + leftExpr.generatePig(inputRelation) + getContent() + rightExpr.generatePig(inputRelation) + ")";
					}
				} else if (type == 131 || type == 132) {
					String op = getContent().toString();
					op = op.toUpperCase();

					return op;
				} else if (type == 129) {
					// Removes the first and last characters of the child's Pig text, which are
					// assumed to be quotes.
					StringBuffer buf = new StringBuffer(getChild(1).generatePig(inputRelation));
					return buf.substring(1, buf.length() -1);
				} else if (type == 17) {
					SubQuery sq = (SubQuery)getContent();
					return "(" + Optimizer.buildSQL(sq.getLogicalQueryTree().getRoot()) + ')';
				}

		   	return UnityDriver.i18n.getString("LQExprNode.GeneratePigError");
		}

	    /**
	     * Converts the logical query node to string; used for creating
	     * logical query plan diagrams
		 * @return string describing node
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer(100);

			if(type == 129) {
		    	// Type 129 prints as name(arg1,arg2,...) using each child's SQL.
		    	buf.append(getContent() + "(");

		    	if (getNumChildren() > 0) {
		    		buf.append(((LQExprNode)getChild(0)).generateSQL());
		    	}

		    	for(int j=1; j < getNumChildren(); j++) {
		    		buf.append("," + ((LQExprNode)getChild(j)).generateSQL());
		    	}
		    	buf.append(')');

				return buf.toString();
		    } else if (type == 17) {
		    	SubQuery sq = (SubQuery)getContent();
		    	return sq.toString();
		    }

			buf.append(this.generateSQL());
			if(reference != null) {
				// Add reference if it exists
				if(reference instanceof GQDatabaseRef) {
					buf.append(" (source: ");
					buf.append(((GQDatabaseRef)reference).getName());
					buf.append(')');
				} else if (!(reference instanceof GlobalFunction)) {
					// Append the name of the reference unless it starts with "?"
					String referenceStr = reference.toString();
					// References whose text starts with "?" are not shown as an alias.
					if(!referenceStr.startsWith("?")) {
						// Add in AS to string representation
						final String ASTEXT_KEY = "#AS#";
						String asText = DatabaseMapping.getMappingText(ASTEXT_KEY, getDatabase(), this);
						buf.append(asText);

						buf.append(referenceStr);	
					}
				}
			}

			// Add table size if it exists
			if(type == 6) {
				buf.append(" (size: ");
				buf.append(((GQTableRef)content).getTable().getNumTuples());
				buf.append(')');
			}

		    return buf.toString();
		}

	    /** Recursive method for building the operator tree.
	    *  Creates a logically equivalent operator tree of type unity.operator
	    */
		public Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq)
		{
			if(type == 100)
				;
			return null;
		}

	    /**
	     * Builds an engine.Expression that will be evaluatable by
	     * Select, Join and Project operators.  See individual overriding
	     * methods for attribute setting.
	     *
	     * @param inputRelation input relation to evaluate from
	     * @param outputAttribute output attribute for this expression
	     * @param gq GlobalQuery object to assist with building
	     * expression.  Needed in some cases to generate a unique
	     * alias for subquery source.
	     * @param subquery SubQuery containing this node, or null
	     * @param op operator the expression is built for
	     * @return Expression for node
	     */
		public Expression buildExpression(Relation inputRelation, Attribute outputAttribute, GlobalQuery gq, SubQuery subquery, Operator op) throws SQLException
		{
			Expression expr = null;

			int type = getType();

			// Build expression based on datatype

			if((type == 100) || (type == 120)) {
				expr = buildIdentifierExpression(inputRelation, outputAttribute, subquery, op);
			} else if(type == 103) {
				// Recursively build left child expression, then rename to the alias
				expr = ((LQExprNode)(this.getChild(0))).buildExpression(inputRelation, outputAttribute, gq, subquery, op);
				// The alias child's content must be a String, or this cast fails.
				outputAttribute.setName((String) this.getChild(1).getContent());
			} else if((type == 140 || type == 141 || type == 142)) {
				// Need to differentiate between the three types of date values.
				int outputType;
				ConstantValue consExpr = new ConstantValue(getContent());
				if(type == 140) {
					outputType = java.sql.Types.DATE;
					consExpr.setReturnType(outputType);
				} else if (type == 141) {
					outputType = java.sql.Types.TIME;
					consExpr.setReturnType(outputType);
				} else {
					outputType = java.sql.Types.TIMESTAMP;
					consExpr.setReturnType(outputType);
				}
				expr = consExpr;
				outputAttribute.setType(expr.getReturnType()); //get generated type
				expr.setReturnType(outputAttribute.getType()); //set output type
				outputAttribute.setName("Constant" + gq.getUniqueExprNum());
				// Date and time get length 10, timestamps get 20.
				if(type == 140 || type == 141) {
					outputAttribute.setLength(10);
				} else {
					outputAttribute.setLength(20);
				}

				outputAttribute.setReference(null);
			} else if (type == 127 || type == 104 || type == 105 || type == 101 || type == 151) {
				Object val = getContent();
				if(type == 101){
					String s = val.toString();
					// A doubled-quote pair collapses to one quote, e.g. it''s becomes it's. The
					// exact text '' is treated as the empty string. Length is taken after
					// unescaping.
					if(!s.equals("''"))
						s =  s.replaceAll("''", "'");
					else s = "";
					outputAttribute.setLength(s.length());
					val = s;
				}
				expr = new ConstantValue(val);
				outputAttribute.setType(expr.getReturnType()); //get generated type
				expr.setReturnType(outputAttribute.getType()); //set output type

				outputAttribute.setName("Constant" + gq.getUniqueExprNum());

				outputAttribute.setReference(null);
			} else if (type == 126){
				expr = buildMathExpression(inputRelation, outputAttribute, gq, subquery, op);
			} else if (type == 102
				   || type == 125
				   || type == 124) {
				expr = buildFunctionExpression(inputRelation, outputAttribute, gq, subquery, op);
			} else if (type == 129) {
									int numChildren = getNumChildren();
									// This node needs exactly three children. The third holds a
									// quoted return type name whose quotes are stripped. The
									// expression is built only when the reference is found in the
									// input; otherwise it stays null and the error below is
									// thrown.
									if (numChildren != 3)
										throw new SQLException(UnityDriver.i18n.getString("LQExprNode.ArgError") + numChildren + UnityDriver.i18n.getString("For") + toString());
									String returnType = getChild(2).getContent().toString();
									returnType = returnType.substring(1, returnType.length() -1);
									int fieldIndex = inputRelation.getAttributeIndex(getReference());

									if (fieldIndex != -1) {
										expr = new ExtractAttribute(fieldIndex);

										Attribute inAttribute = inputRelation.getAttribute(fieldIndex);

										// Set return type
										expr.setReturnType(inAttribute.getType());

										// Set output type
										outputAttribute.setType(inAttribute.getType());
										outputAttribute.setName(inAttribute.getName());
										outputAttribute.setLength(inAttribute.getLength());
										outputAttribute.setReference(inAttribute.getReference());
									}

			} else if (type == 145) {
				Object obj = getContent();
				String val=null;
				if(obj == null){
					val="NULL";
				}
				if(obj instanceof Parameter){
					Parameter p = (Parameter)getContent();
					if(p != null)
						val = p.toSQLString();
				}else if(obj != null){
					val = obj.toString();
				}
				expr = new ConstantValue(val);
				expr.setReturnType(outputAttribute.getType());
			} else if (type == 117) {
				String pattern = StringFunc.convertSQLPatternToJavaPattern((String)getContent());
				expr = new ConstantValue(pattern);
				expr.setReturnType(outputAttribute.getType());
			} else if (type == 130) {
				expr = new ConstantValue("");
				expr.setReturnType(outputAttribute.getType());
			} else if (type == 134) {
				// This LQ node is a bracketed list of values, e.g. for IN (1, 2, 3).
				ArrayList<LQExprNode> valList = (ArrayList<LQExprNode>)getContent();
				Expression[] exprList = new Expression[valList.size()];

				// All list elements share one throwaway attribute, so per-element metadata is not
				// kept.
				final Attribute a = new Attribute();

				for(int i = 0; i < valList.size(); i++) {
					exprList[i] = valList.get(i).buildExpression(inputRelation, a, gq, subquery, op);
				}

				expr = new ExprList(exprList);
				expr.setReturnType(outputAttribute.getType());
			} else if (type == 131) {
				expr = new Null();
				outputAttribute.setType(java.sql.Types.VARCHAR);
				expr.setReturnType(outputAttribute.getType());
				outputAttribute.setName("Expr" + gq.getUniqueExprNum());
				outputAttribute.setLength(4);
				outputAttribute.setReference(null);
			} else if (type == 17) {
				// The subquery is optimized and turned into its own operator tree. Its local
				// queries are then registered with the global query so they run together with the
				// outer query.
				Optimizer opt = new Optimizer(gq, gq.getLocalProcessing(), null);
				SubQuery sq = (SubQuery)getContent();
				opt.optimizeSubQuery(sq);

				sq.setLocalQueries(new ArrayList<LocalQuery>());
				sq.setOperator(op);
				sq.setGlobalQuery(gq);
				Operator subqueryOp = Optimizer.buildExecTree(sq.getLogicalQueryTree().getRoot(), sq.getLocalQueries(), sq.getLocalQueryNodes(), gq, sq);
				// The built subquery operator is stored on this node.
				this.op = subqueryOp;

				for (LocalQuery lq : sq.getLocalQueries()) {
					gq.addLocalQuery(lq);
				}
				expr = new SubqueryValue(subqueryOp, sq);
				outputAttribute.setName("Constant" + gq.getUniqueExprNum());
				outputAttribute.setLength(20);
				outputAttribute.setReference(null);
			}

			if (expr == null) {
				throw new SQLException(UnityDriver.i18n.getString("LQExprNode.ErrorBuildExpression") + getContent());
			}

			return expr;
		}

	    /**
	     * Produces an engine.Expression that extracts an attribute.
		 *
	     * @param inputRelation the relation that will be passed to
	     * select during execution
	     * @param outputAttribute the attribute extracted by this
	     * expression
	     * @param subquery SubQuery which is immediate parent of this
	     * node; can be null if this is not part of a nested subquery.
	     * @param op operator whose child supplies the outer relation for correlated subqueries
	     * @return Expression representing extraction of attribute
	     */
		private Expression buildIdentifierExpression(Relation inputRelation, Attribute outputAttribute, SubQuery subquery, Operator op) throws SQLException
		{
			Expression expr = null;

			// Lookup order: exact reference, then name within the same table, then reference of a
			// wrapped expression, then the outer query for correlated subqueries.
			int fieldIndex = inputRelation.getAttributeIndex(getContent());

			// If no attribute was found, try finding by name
			if (fieldIndex == -1)
			{
				fieldIndex = inputRelation.getAttributeIndexByName(getContent().toString());

				// Make sure the GQFieldRefs are from the same table
				if (fieldIndex != -1)
				{
					Object obj = getContent();
					Object obj2 = inputRelation.getAttribute(fieldIndex).getReference();
					if(obj != null && obj2 != null && obj instanceof GQFieldRef && obj2 instanceof GQFieldRef)
					{
						GQFieldRef ref1 = (GQFieldRef) obj;
						GQFieldRef ref2 = (GQFieldRef) obj2;
			
						// A name match is discarded when both sides are field refs from different
						// table refs, so same-named columns of different tables are not confused.
						if (ref1.getTable() != ref2.getTable())
							fieldIndex = -1;
					}
				}

				// Otherwise try matching on the reference of a contained expression
				if (fieldIndex == -1) {
					Object obj = getContent();
					if(obj != null && obj instanceof LQExprNode)
					{
						Object ref = ((LQExprNode)obj).getReference();
						for(int i=0;i<inputRelation.getNumAttributes();i++) {
							if((ref !=null) && (ref == inputRelation.getAttribute(i).getReference())) {
								fieldIndex = i;
								break;
							}
						}
					}
				}
			}

			// If we still can't find it, try finding it in the parent query
			if (fieldIndex == -1)
			{
				if(subquery != null && subquery.isCorrelated()) {
					if (UnityDriver.DEBUG)
						System.out.println("Looking for field in correlated subquery.");
					
					// For correlated subqueries the outer row comes from the first child of op, so
					// op must be non-null here.
					Relation parentRelation = op.getChild(0).getOutputRelation();
					fieldIndex = parentRelation.getAttributeIndex(getContent());
					if (fieldIndex != -1)
					{
						expr = new ExtractAttributeParentQuery(subquery, fieldIndex);

						Attribute inAttribute = parentRelation.getAttribute(fieldIndex);

						// Set return type
						expr.setReturnType(inAttribute.getType());

						// Set output type
						outputAttribute.setType(inAttribute.getType());
						outputAttribute.setName(inAttribute.getName());
						outputAttribute.setLength(inAttribute.getLength());
						outputAttribute.setReference(inAttribute.getReference());
						outputAttribute.setScale(inAttribute.getScale());

						return expr;
					}

					// A missing outer attribute is reported as a GROUP BY error when the outer
					// node, or its first child, is a group-by. Otherwise the generic not-found
					// error below is thrown.
					if (fieldIndex == -1) {
						LQNode ln = op.getChild(0).getQueryNode();
						if (ln instanceof LQGroupByNode)
							throw new SQLException("Attribute specified in subquery is not valid as outer query contains a GROUP BY and attribute is not in GROUP BY clause.  Attribute: " + toString());
						else if (ln.hasChildren())
						{
							ln = ln.getChild(0);
							if (ln instanceof LQGroupByNode)
							throw new SQLException("Attribute specified in subquery is not valid as outer query contains a GROUP BY and attribute is not in GROUP BY clause.  Attribute: " + toString());
						}
					}
				}
			}

			// Otherwise advance as usual
			if (fieldIndex != -1) {
				expr = new ExtractAttribute(fieldIndex);

				Attribute inAttribute = inputRelation.getAttribute(fieldIndex);

				// Set return type
				expr.setReturnType(inAttribute.getType());

				// Set output type
				outputAttribute.setType(inAttribute.getType());
				outputAttribute.setName(inAttribute.getName());
				outputAttribute.setLength(inAttribute.getLength());
				outputAttribute.setReference(inAttribute.getReference());
				outputAttribute.setScale(inAttribute.getScale());

			}

			if (expr != null)
				return expr;

			 else throw new SQLException(UnityDriver.i18n.getString("LQExprNode.NoFindAttributeError") + toString());
		}

	    /**
	     * Produces an engine.Expression for a mathematical, concatenation or bit operation.
		 *
	     * @param inputRelation the relation that will be passed to
	     * select during execution
	     * @param outputAttribute the attribute produced by this
	     * expression
	     * @param gq GlobalQuery used to generate a unique expression name
	     * @param subquery SubQuery containing this node, or null
	     * @param op operator the expression is built for
	     * @return Expression that represents the operation specified.
		 */
		private Expression buildMathExpression(Relation inputRelation, Attribute outputAttribute, GlobalQuery gq, SubQuery subquery, Operator op) throws SQLException
		{
			Attribute outputAttributeLeft = new Attribute();
			Attribute outputAttributeRight = new Attribute();
			Expression leftExpr = ((LQExprNode)(getChild(0))).buildExpression(inputRelation, outputAttributeLeft, gq, subquery, op);
			Expression rightExpr = ((LQExprNode)(getChild(1))).buildExpression(inputRelation, outputAttributeRight, gq, subquery, op);
			String exprStr = (String)getContent();

			Expression expr = null;

			if (exprStr.equals("+") || exprStr.equals("||"))
			{
				// Adding an interval to something that is not a date first wraps the left side in
				// a cast to DATE. The parent links are rewired so the cast sits between leftExpr
				// and its old parent.
				if (leftExpr instanceof Interval || rightExpr instanceof Interval )
				{
					// Adding an interval: cast the left side to a date if needed
					if(!(Attribute.isDateType(leftExpr.getReturnType()))) {
						Expression convert = new F_Cast(leftExpr, leftExpr.getReturnType(), java.sql.Types.DATE);
						convert.setParent(leftExpr.getParent());
						leftExpr.setParent(convert);
						leftExpr = convert;
					}

					expr = new F_Adddate(leftExpr, rightExpr);
				}
				else
				{
					expr = new Plus(leftExpr, rightExpr);
				}

			}
			else if (exprStr.equals("-"))
			{
				// Date subtraction if an interval or date is involved
				if (leftExpr instanceof Interval || rightExpr instanceof Interval || Attribute.isDateType(outputAttributeLeft.getType()) || Attribute.isDateType(outputAttributeRight.getType()))
				{
					expr = new F_Datesub(leftExpr,rightExpr);
				}
				else
				{
					expr = new Minus(leftExpr, rightExpr);
				}
			}
			else if (exprStr.equals("*"))
			{
				if (!(leftExpr instanceof Interval) && rightExpr instanceof Interval)
				{

				}
				expr = new Multiply(leftExpr, rightExpr);
			}
			else if (exprStr.equals("/"))
			{
				if (!(leftExpr instanceof Interval) && rightExpr instanceof Interval)
				{

				}
				expr = new Divide(leftExpr, rightExpr);
			}
			else if (exprStr.equals("%"))
			{
				expr = new Modulus(leftExpr, rightExpr);
			} else if(exprStr.equals("|")){
				expr = new F_Bitor(leftExpr, rightExpr);
			} else if(exprStr.equals("&")){
				expr = new F_Bitand(leftExpr, rightExpr);
			} else if(exprStr.equals("^")){
				expr = new F_Bitxor(leftExpr, rightExpr);
			} else {
				throw new SQLException(UnityDriver.i18n.getString("LQExprNode.UndefinedOperator") + exprStr);
			}

			// Set output type
			outputAttribute.setType(expr.getReturnType());
			outputAttribute.setName("Expr" + gq.getUniqueExprNum());
			// Set length to combined length for string results, otherwise the left length
			if(expr.getReturnType() == java.sql.Types.VARCHAR) {
				// String results get the sum of both display sizes, e.g. widths 10 and 5 give 15.
				// Other results reuse the left length.
				outputAttribute.setLength(outputAttributeLeft.getDisplaySize() + outputAttributeRight.getDisplaySize());
			} else {
				outputAttribute.setLength(outputAttributeLeft.getLength());
			}
			outputAttribute.setReference(null);

			return expr;
		}

		private Expression buildFunctionExpression(Relation inputRelation, Attribute outputAttribute, GlobalQuery gq, SubQuery subquery, Operator op) throws SQLException
		{
			Expression expr = null;
			int numChildren = getNumChildren();

			// First check if the function has already been computed in the input relation
			String exprStr = generateSQL();
			int loc = inputRelation.getAttributeIndexByReferenceString(exprStr);

			if(loc >= 0){
				expr = new ExtractAttribute(loc);

				Attribute inAttribute = inputRelation.getAttribute(loc);

				// Set return type
				expr.setReturnType(inAttribute.getType());

				// Set output type
				outputAttribute.setType(inAttribute.getType());
				outputAttribute.setName(inAttribute.getName());
				outputAttribute.setLength(inAttribute.getLength());
				outputAttribute.setReference(inAttribute.getReference());
				
				return expr;
			}
	 
		  	Expression[] functionParameters;

			ArrayList<LQNode> childList = this.getChildren();
		  	functionParameters = new Expression[numChildren];

			Attribute[] functionAttributes = new Attribute[numChildren];

		 	for(int i=0; i < numChildren; i++){

				LQNode child = childList.get(i);

				functionAttributes[i] = new Attribute();

				functionParameters[i] =
			  		((LQExprNode)child).buildExpression(inputRelation, functionAttributes[i], gq, subquery, op);
		  	}

			String funcName = (String)getContent();
		  	String funcPrefix = null;

			exprStr = (String) getContent();

				//CONCATENATE & CONCAT
				if (exprStr.equals("CONCAT") || exprStr.equals("CONCATENATE"))
				{
					// CONCAT folds left into nested Plus nodes, e.g. CONCAT(a,b,c) becomes
					// Plus(Plus(a,b),c). It reads two parameters directly, so at least two
					// arguments are required.
					Plus AddExpr = new Plus(functionParameters[0], functionParameters[1]);
					
					for (int k=2; k<numChildren; k++)
						AddExpr = new Plus(AddExpr, functionParameters[k]);
						
					expr = AddExpr;				
				}
				else if (type == 102)
				{
					// Functions handled directly
					if (funcName.equalsIgnoreCase("TRIM") && numChildren >= 1 && numChildren <= 3)
					{
						functionParameters = Function.validateTypes(funcName, F_Trim.getParamListTypes(), functionParameters, numChildren);
						if (numChildren == 1)
							expr = new F_Trim(functionParameters[0], "BOTH", null);
						else
						{
							// The second TRIM argument is evaluated with a null tuple, so it must
							// be a constant. A value that is not a trim keyword is taken as the
							// characters to trim.
							String childContent = functionParameters[1].evaluate(null).toString();
							if (numChildren == 2)
							{
								if (!childContent.equals("BOTH") && !childContent.equals("LEADING") && !childContent.equals("TRAILING"))
									expr = new F_Trim(functionParameters[0], "BOTH", functionParameters[1]);
								else
									expr = new F_Trim(functionParameters[0], childContent, null);
							}
							else
								expr = new F_Trim(functionParameters[0], childContent, functionParameters[2]);
						}
					}
					else if (funcName.equalsIgnoreCase("LTRIM") && numChildren == 1)
						expr = new F_Trim(functionParameters[0], "LEADING", null);
					else if (funcName.equalsIgnoreCase("RTRIM") && numChildren == 1)
						expr = new F_Trim(functionParameters[0], "TRAILING", null);
					else if (funcName.equalsIgnoreCase("UCASE") && numChildren == 1)
						expr = new F_Upper(functionParameters[0]);
					else if (funcName.equalsIgnoreCase("LCASE") && numChildren == 1)
						expr = new F_Lower(functionParameters[0]);
					else if (funcName.equalsIgnoreCase("CAST") && numChildren == 2)
						expr = new F_Cast(functionParameters[0], functionParameters[0].getReturnType(), functionParameters[1].toString());
					else if (funcName.equalsIgnoreCase("SUBSTRING") && (numChildren == 2 || numChildren == 3))
					{
						functionParameters = Function.validateTypes(funcName, F_Substring.getParamListTypes(), functionParameters, numChildren);
						if (numChildren == 2)
							expr = new F_Substring(functionParameters[0], functionParameters[1], null);
						else
							expr = new F_Substring(functionParameters[0], functionParameters[1], functionParameters[2]);
					}
				}
				
			
			// Reflection lookup runs only when no directly handled function matched. The class
			// name is a prefix chosen by node type (F_, A_ or D_) plus the formatted function
			// name, e.g. "upper" becomes F_Upper.
			if(expr == null){
				if( type == 102 )		// F_ for function
					funcPrefix = "F_";
				else if( type == 125 )	// A_ for aggregate function
					funcPrefix = "A_";
				else if( type == 124 )	// D_ for datepart function
					funcPrefix = "D_";
					
				try {
					// First check to see if we even have numeric types for certain functions - if not throw an error
					if ((type == 125 || type == 124) && !Attribute.isNumberType(functionAttributes[0].getType()) && (funcName.equalsIgnoreCase("SUM") || funcName.equalsIgnoreCase("AVG")))
							throw new SQLException(UnityDriver.i18n.getString("LQExprNode.NoAggregateOnNonNumericType"));
					
					/* Special cases for function names that do not map directly to a class */

					Class udf;

					if( funcName.equalsIgnoreCase("LENGTH") ||  funcName.equalsIgnoreCase("CHARACTER_LENGTH") || funcName.equalsIgnoreCase("CHAR_LENGTH") ||  funcName.equalsIgnoreCase("LEN"))
					{
						udf = F_Length.class;
					}
					else if(funcName.equalsIgnoreCase("CEIL")){ 	
						udf = F_Ceiling.class;
					}
					else if(funcName.equalsIgnoreCase("DAYOFMONTH")){
						udf = F_Day.class;
					}
					else{
						funcName = formatFunctionName(funcName);
						udf = findClass(funcPrefix + funcName);
					}				
					if (udf != null) {
						Constructor[] consArray = udf.getConstructors();
						Constructor cons = null;
						int numParameters = 0;
						// The first constructor whose arity equals the child count is chosen. If
						// none matches, cons is left at the last constructor examined and the
						// count check below throws.
						for (int i=0; i < consArray.length; i++)
						{
							cons = consArray[i];
							numParameters = cons.getParameterTypes().length;
							if (numChildren == numParameters)
								break;
						}
						if (numChildren != numParameters)
							throw new SQLException(UnityDriver.i18n.getString("LQExprNode.WrongNumParameters") + toString() + ' ' + UnityDriver.i18n.getString("LQExprNode.Received") + numChildren + ' ' + UnityDriver.i18n.getString("LQExprNode.Expected") + numParameters);
							
						// If it's a function, validate parameter types
						if( type == 102 )
						{
							// Only scalar functions (type 102) must expose a static
							// getParamListTypes; a missing method surfaces as
							// NoSuchMethodException below.
							int[] UDFParameterTypes = (int[])udf.getMethod("getParamListTypes", (Class[])null).invoke((Object[])null, (Object[])null);
							functionParameters = Function.validateTypes(funcName, UDFParameterTypes, functionParameters);
						}

						if(cons !=null)
							expr = (Expression) cons.newInstance((Object[]) functionParameters);
					}
				} catch(NoSuchMethodException e) {
					throw new SQLException(UnityDriver.i18n.getString("LQExprNode.ImproperValidateTypesMethod") + toString() );
				} catch(IllegalAccessException e) {
					throw new SQLException(UnityDriver.i18n.getString("LQExprNode.IllegalFunctionAccess") + toString());
				} catch(InvocationTargetException e){
					throw new SQLException(UnityDriver.i18n.getString("LQExprNode.ConstructorException") + toString() + "Exception: " + e.getMessage() + ")");
				} catch (SQLException e) {
					throw e;
				} catch (Exception e) {
					throw new SQLException(UnityDriver.i18n.getString("LQExprNode.FunctionInitializeError") + toString());
				}
			}
		  	if(expr == null) {
		  		throw new SQLException(UnityDriver.i18n.getString("LQExprNode.UndefinedFunction") + exprStr);
			} else {
				outputAttribute.setType(expr.getReturnType());

				outputAttribute.setName("Expr" + gq.getUniqueExprNum());

				if( type == 125 ||
					type == 102 ||
					type == 124)
				{
					// Get maximum length of field parameters
					int maxL = 0;
					// Output length is the largest argument length; it is 0 when there are no
					// arguments.
					for(int a=0; a<functionAttributes.length; a++)
						if(functionAttributes[a].getLength() > maxL)
							maxL = functionAttributes[a].getLength();

					outputAttribute.setLength(maxL);
					// The reference is this node itself, so later lookups can match the computed
					// column back to this expression.
					outputAttribute.setReference(this);
				}
		  	}

		  	return expr;
		}

		 /**
		  * Lowercases the name, capitalizes the first letter, and cuts at the first space, e.g.
		  * "COUNT DISTINCT" becomes "Count". An empty name throws ArrayIndexOutOfBoundsException.
		  */
		 public static String formatFunctionName(String funcName){
			 char[] temp = funcName.toLowerCase().toCharArray();
			 temp[0] = Character.toUpperCase(temp[0]);
			 int idx = funcName.indexOf(' ');
			 if(idx >0) return new String(temp,0,idx);
			 return new String(temp);
		 }

		/**
		 * Packages are tried in order. The "unity.functions." entry wins over the default package,
		 * and null is returned only when every package fails.
		 */
		public static Class findClass(String funcName){
			for (int i = 0; i < packages.length; i++)
			{
				try {
					return UnityDriver.classLoader.loadClass(packages[i] + funcName);
				}
				catch(java.lang.ClassNotFoundException e)
				{
					// Try the next package
				}
			}
			return null;
		}

		/**
	     * Builds the output attribute for this expression.
	     * @param gq GlobalQuery used to generate unique names
	     * @return Attribute for expression
		 * @throws SQLException
		 */
		public Attribute buildAttribute(GlobalQuery gq) throws SQLException
		{
			int type = this.getType();

			Attribute outputAttribute = new Attribute();

			if(type == 100)
			{
				Object obj = this.getContent();
				if(obj instanceof String) {
					outputAttribute.setType(java.sql.Types.VARCHAR);
					// A bare string identifier gets a default VARCHAR length of 100.
					outputAttribute.setLength(100);
					outputAttribute.setName(obj.toString());
					outputAttribute.setReference(obj);
				} else if(obj instanceof GQFieldRef) {
					GQFieldRef gqref = (GQFieldRef)getContent();
					if(gqref == null) {
						throw new SQLException(UnityDriver.i18n.getString("LQExprNode.UnableProcessField"));
					}
					AnnotatedSourceField asf = gqref.getField();
					outputAttribute.setType(asf.getJavaDataType());
					outputAttribute.setLength(asf.getByteSize());
					outputAttribute.setName(asf.getColumnName());
					outputAttribute.setScale(asf.getDecimalDigits());

					outputAttribute.setReference(gqref);
				} else {
					throw new SQLException("ERROR: Unable to build attribute for: " + getContent());
				}
			}
			else if (type == 103)
			{
				LQExprNode leftExprNode = (LQExprNode)(this.getChild(0));
				outputAttribute = leftExprNode.buildAttribute(gq);
				outputAttribute.setName(this.getChild(1).content.toString());
			}
			else if (type == 101 || type == 127 || type == 104 || type == 105 )
			{
				if(type == 101) {
					outputAttribute.setType(java.sql.Types.VARCHAR);
				} else if (type == 104) {
					outputAttribute.setType(java.sql.Types.INTEGER);
				} else if (type == 105){
					outputAttribute.setType(java.sql.Types.DOUBLE);
				} else {
					outputAttribute.setType(java.sql.Types.VARCHAR);
				}

				outputAttribute.setLength(this.getContent().toString().length());
				if(reference==null) {
					String attrName = "Constant" + gq.getUniqueExprNum();
					outputAttribute.setName(attrName);

					// Constants without a reference get a synthetic GQFieldRef. It is stored on
					// both the attribute and this node, so later builds reuse the same name.
					GQFieldRef gqfref = new GQFieldRef(null, attrName, null);
					outputAttribute.setReference(gqfref);
					this.setReference(gqfref);
				} else {
					if (reference instanceof GQFieldRef)
					{
						outputAttribute.setName(((GQFieldRef)reference).getLocalName());
					}
					else outputAttribute.setName(reference.toString());

					outputAttribute.setReference(reference);
				}
			}
			else if (type == 102)
			{
				if (reference != null && reference instanceof GlobalFunction)
				{
					String attrName = "Function" + gq.getUniqueExprNum();
					outputAttribute.setName(attrName);

					GQFieldRef gqfref = new GQFieldRef(null, attrName, null);
					outputAttribute.setReference(reference);

					// Determine type
					GlobalFunction gf = (GlobalFunction)reference;
					int returnType = gf.getReturnType();

					// Return type 100 maps to DOUBLE. Codes above 100, zero, or below -20 map to
					// VARCHAR; other values are kept as the JDBC type code.
					if (returnType == 100) {
						returnType = java.sql.Types.DOUBLE;
					} else if(returnType > 100 || returnType == 0 || returnType < -20)
						returnType = java.sql.Types.VARCHAR;

					outputAttribute.setType(returnType);

					this.setReference(gqfref);
				}
				else
				{
					String attrName = "Function" + gq.getUniqueExprNum();

					outputAttribute.setName(attrName);

					GQFieldRef gqfref = new GQFieldRef(null, attrName, null);
					outputAttribute.setReference(gqfref);
					outputAttribute.setType(java.sql.Types.VARCHAR);

					this.setReference(gqfref);
				}
			}
			else if (type == 126 || type == 125)
			{
				String funcName = getContent().toString();
				if (type == 126)
				{
					int ltype = ((LQExprNode)getChild(0)).getOutputType();
					int rtype = ((LQExprNode)getChild(1)).getOutputType();
					
					// Two INTEGER operands give INTEGER. Any VARCHAR operand gives VARCHAR(50).
					// Any DOUBLE or FLOAT operand gives DOUBLE. Everything else falls back to
					// VARCHAR(50).
					if (ltype == java.sql.Types.INTEGER && rtype == java.sql.Types.INTEGER)
					{
						outputAttribute.setType(java.sql.Types.INTEGER);
					}
					else if (ltype == java.sql.Types.VARCHAR || rtype == java.sql.Types.VARCHAR)
					{
						outputAttribute.setType(java.sql.Types.VARCHAR);
						outputAttribute.setLength(50);
					}
					else if (ltype == java.sql.Types.DOUBLE || rtype == java.sql.Types.DOUBLE || ltype == java.sql.Types.FLOAT || rtype == java.sql.Types.FLOAT)
					{
						outputAttribute.setType(java.sql.Types.DOUBLE);
						outputAttribute.setLength(8);
					}
					else
					{
						outputAttribute.setType(java.sql.Types.VARCHAR);
						outputAttribute.setLength(50);
					}
				}
				else if (funcName.equals("COUNT"))
				{
					outputAttribute.setType(java.sql.Types.INTEGER);
				}
				else if (type == 125) {
					Attribute tmp = ((LQExprNode) getChild(0)).buildAttribute(gq);
					outputAttribute.setType(tmp.getType());
					outputAttribute.setLength(tmp.getLength());
				}
				else
				{
					outputAttribute.setType(java.sql.Types.VARCHAR);
					outputAttribute.setLength(10);
				}

				if(reference==null) {
					String attrName = "Expr" + gq.getUniqueExprNum();
					outputAttribute.setName(attrName);

					GQFieldRef gqfref = new GQFieldRef(null, attrName,null);
					outputAttribute.setReference(gqfref);
					this.setReference(gqfref);	// makes reference copy of output attribute...
				} else {
					// An existing reference here must be a GQFieldRef, or this cast fails.
					outputAttribute.setName(((GQFieldRef)reference).getLocalName());
					outputAttribute.setReference(reference);
				}
			}
			else if (type == 120)
			{
				LQExprNode content = (LQExprNode)getContent();
				outputAttribute = content.buildAttribute(gq);

			}
			else if (type == 129)
			{
				int numChildren = getNumChildren();
				if (numChildren != 3)
					throw new SQLException(UnityDriver.i18n.getString("LQExprNode.ArgError") + numChildren + UnityDriver.i18n.getString("For") + toString());
				String returnType = getChild(2).getContent().toString();
				returnType = returnType.substring(1, returnType.length() -1);
				outputAttribute.setType(Attribute.getTypeBySQLName(returnType));
				if(reference!=null && !(reference instanceof GQDatabaseRef)) {
					outputAttribute.setName(((GQFieldRef)reference).getLocalName());
					outputAttribute.setReference(reference);
				} else {
					String attrName = "Expr" + gq.getUniqueExprNum();
					outputAttribute.setName(attrName);
					GQFieldRef gqfref = new GQFieldRef(null, attrName,null);
					outputAttribute.setReference(gqfref);
					this.setReference(gqfref);
				}
			}
			else {
				outputAttribute.setType(java.sql.Types.VARCHAR);
				outputAttribute.setLength(10);

				if(reference==null) {
					String attrName = "Expr" + gq.getUniqueExprNum();
					outputAttribute.setName(attrName);

					GQFieldRef gqfref = new GQFieldRef(null, attrName,null);
					outputAttribute.setReference(gqfref);
					this.setReference(gqfref);	// makes reference copy of output attribute...
				} else {
					outputAttribute.setName(((GQFieldRef)reference).getLocalName());
					outputAttribute.setReference(reference);
				}
			}

			return outputAttribute;
		}

	    /**
	     * Obtains all field references required by the expression for use
	     * in optimizing.
	     */
		public ArrayList<Object> getRequiredFields()
		{
			ArrayList<Object> a = new ArrayList<Object>();

			if(getType() == 100)
			{
				if(content instanceof GQFieldRef){
					a.add(content);
				}
			}
			else if (this instanceof LQCaseExpr)
			{
				// This line calls the same method on this same object.
				a.addAll(this.getRequiredFields());
			}
			else if (getType() == 126 || getType() == 125 || getType() == 102)
			{
				for(int i=0; i < getNumChildren(); i++)
				{
					LQExprNode child = (LQExprNode)getChild(i);
					a.addAll(child.getRequiredFields());
				}
			}
		    else if (getType() == 129)
		    {
		    	for(int i=0; i < getNumChildren(); i++)
				{
					LQExprNode child = (LQExprNode)getChild(i);
					a.addAll(child.getRequiredFields());
				}
				// A placeholder field ref with null table and name is added to the required
				// fields.
				a.add(new GQFieldRef(null, null, null));
		    }
		    else if(getType() == 17)
		    {
		    	SubQuery sq = (SubQuery)this.getContent();
		    	a.addAll(sq.getFieldRefs().values());
		    } else {
		    	for(int i=0; i < getNumChildren(); i++){
		    		LQExprNode child = (LQExprNode)getChild(i);
					a.addAll(child.getRequiredFields());
		    	}
		    }

		    return a;
		}

		public int numTuples() {
			if(type == 6) {
				GQTableRef tref = (GQTableRef) (getContent());

				int tuples = tref.getTable().getNumTuples();

				// A count of zero or less is treated as unknown and estimated as 1000 rows.
				if(tuples > 0) {
					return tuples;
				}

				// If unable to determine tuple count, return 1000 as an approximation
				return 1000;
			}

			// Non-table nodes return -5 here and -6 from tupleSize, as markers for "not a table".
			return -5;
		}

		public int tupleSize() {
			int tupleSize = 0;
			if(type == 6) {
				GQTableRef tref = (GQTableRef) (getContent());
				java.util.ArrayList<GQFieldRef> frefs = tref.getFieldRefs();
				AnnotatedSourceField asf;
				for(int i = 0; i < frefs.size(); i++) {
					asf = frefs.get(i).getField();
					tupleSize += asf.getByteSize();
				}

				return tupleSize;
			}

			return -6;
		}
		
		/**
	     * Override to copy the children of the expression.
		 * @return clone of node
		 */
		public Object clone()
		{
            try {
				// Children are deep-cloned so the copy can be rewritten without touching this
				// tree; subquery nodes (type 17) get no children because their content carries the
				// subquery.
				LQExprNode ln = (LQExprNode)super.clone();

				// If we don't have a subquery, clone the children as default
				if(children == null || ln.getType() == 17 ) {
					ln.children = null;
				} else {
					ln.children = new ArrayList<LQNode>(children.size());
					for(int i = 0; i < children.size(); i++) {
						ln.children.add( (LQNode) children.get(i).clone());
					}
				}
                return ln;
            } catch(Exception e) {
            	// Any clone failure is printed and null is returned, so callers must check for
            	// null.
            	System.out.println(UnityDriver.i18n.getString("CloneException") + e);
                return null;
            }
		}

        /**
         * Determines the database reference that corresponds to this
         * expression.
         * @param parentDB database reference of the parent node
         * @param localExecution true if functions are executed locally
         * @return set containing the database reference of this node
         */
		public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution)
        {
        	// Only one database ref is kept per expression. Functions, aggregates and math fall
        	// back to local processing (PELVELIN_DBREF) when the mapping reports support other
        	// than 0 or 1.
        	if (type == 6) {
				if(reference != null && reference instanceof GQDatabaseRef) {
					database = (GQDatabaseRef)reference;
				}
			} else if (type == 129) {
				LQExprNode childNode = (LQExprNode)getChild(0);

				if(childNode.reference != null && childNode.reference instanceof GQDatabaseRef) {
					database = (GQDatabaseRef)childNode.reference;
				}	
			} else if (type == 100) {
				if(content instanceof GQFieldRef) {
					GQFieldRef fref = (GQFieldRef) content;
					if(fref.getTable()== null) {
						// Use the parent database if no specific table is found
						database = parentDB;
					} else {
						GQDatabaseRef dbref = fref.getTable().getParentDB();
						if(dbref != null) {
							database = dbref;
						} else {
							GQTableRef tref = fref.getTable();
							if(tref !=null && (tref.getNode() instanceof LQSubQueryNode)) {
								database = tref.getNode().getDatabase();
							}
						}
					}
				}
			} else if (type == 102 || type == 125 || type == 126) {
				// With local execution, scalar functions always run locally no matter what the
				// source supports.
				if(localExecution && type == 102){
					database=GQDatabaseRef.PELVELIN_DBREF ;
				} else {
					// The inherited parent database is used only when no database was already set
					// on this node.
					if(database == null) database = parentDB;
					int supported = DatabaseMapping.isSupported(content.toString(), database, this);
					if (supported==0 || supported==1) {
						// Leave as is
					} else {
						database=GQDatabaseRef.PELVELIN_DBREF ;
					}
				}
			} else if (type == 120) {
				LQExprNode ln = (LQExprNode)getContent();
				// A wrapped expression (type 120) is given the parent database before this node
				// takes that same database.
				ln.setDatabase(parentDB, localExecution);
				database = parentDB;
			} else if (type == 134 && content instanceof ArrayList) {
				// The items of a list are placed at the parent database, as a wrapped expression is.
				for (LQExprNode item : (ArrayList<LQExprNode>) content)
					item.setDatabase(parentDB, localExecution);
				database = parentDB;
			} else if (type == 17) {
				// See if subquery can be done on parent database handle.
				if(database == null) database = parentDB;
				int supported = DatabaseMapping.isSupported("#SUBQUERY#", database, this);
				if (supported==0 || supported==1) {
					// Leave as is
				} else {
					database = GQDatabaseRef.PELVELIN_DBREF ;
				}
				((SubQuery) content).getLogicalQueryTree().getRoot().setDatabase(parentDB, localExecution);
			} else {
				database = parentDB;
			}

			// Return the database references in a HashSet.  At the current time, expressions will have only 1.
			HashSet<GQDatabaseRef> refs = new HashSet<GQDatabaseRef>(1);

			refs.add(database);
			return refs;
		}

		/** Computes cost if performed at local database. */
        public void computeCost()
        {
        	/* Default table size of 1000 tuples of 1 kilobyte each */
        	long inputRows = 1000;
        	long inputRowSize = 1000;

        	if(type == 6 && content != null && content instanceof GQTableRef) {
        		GQTableRef gref = (GQTableRef) content;
        		AnnotatedSourceTable ast = gref.getTable();
        		inputRows = ast.getNumTuples();
        		inputRowSize = ast.getTupleSize();
        	}

        	// Cost is rows times row size times 0.4. The defaults give 1000 * 1000 * 0.4 = 400000.
        	cost = (inputRows * inputRowSize) * 0.4;
        	rows = inputRows;
        }

        /**
         * Builds an expression node holding an integer constant.
         * @return expression node for the integer
         */
		public static LQExprNode buildIntExprNode(int val) {
			LQExprNode n = new LQExprNode();
			n.setType(104);
			// Stored as an Integer object because getContent is read as an Object everywhere.
			n.setContent(new Integer(val));
			return n;
		}

		/**
         * Builds a parameter expression node, binding the value to the
         * field reference's parameter if it has one.
         * @return expression node for the parameter
         */
		public static LQExprNode buildParamExprNode(Object val, int type, GQFieldRef fref)
		{
			LQExprNode n = new LQExprNode();
			n.setType(145);

			// Only a field ref whose reference is a Parameter gets bound. The parameter value is
			// set in place and the field ref and node point at each other. Otherwise the raw value
			// becomes the content. fref must be non-null.
			Object o = fref.getReference();
			if(o != null && o instanceof Parameter){
				Parameter p = (Parameter)o;
				p.setValue(val, type);
				n.setContent(p);

				n.setReference(fref);

				fref.setReference(n);
			}else{
				n.setContent(val);
			}
			return n;
		}
	}
