/*
 * Represents one condition in a query tree and turns it into several forms: SQL and Pig text,
 * built by recursive descent over its children, selection and join predicates for the execution
 * engine, a selectivity and cost estimate, and the database where the condition may run. Node
 * kinds are told apart by integer type codes. Logical nodes hold sub-conditions as children, and
 * comparison nodes hold two expression nodes. Join predicate building first collects each side's
 * join fields and then picks the most specific predicate class that fits. Building a selection
 * predicate can rewrite child nodes for IS TRUE/FALSE, and getDatabaseRefs reassigns the inherited
 * database field.
 */
package unity.query;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

import unity.annotation.AnnotatedSourceField;
import unity.annotation.SourceField;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.functions.ConstantValue;
import unity.functions.Expression;
import unity.functions.ExtractAttribute;
import unity.functions.F_Cast;
import unity.jdbc.UnityDriver;
import unity.mapping.DatabaseMapping;
import unity.operators.Operator;
import unity.predicates.All;
import unity.predicates.And;
import unity.predicates.Any;
import unity.predicates.AttrJoinPredicate;
import unity.predicates.Equal;
import unity.predicates.Exists;
import unity.predicates.ExprJoinPredicate;
import unity.predicates.Greater;
import unity.predicates.GreaterEqual;
import unity.predicates.In;
import unity.predicates.IntJoinPredicate;
import unity.predicates.Is;
import unity.predicates.JoinPredicate;
import unity.predicates.Less;
import unity.predicates.LessEqual;
import unity.predicates.Like;
import unity.predicates.Not;
import unity.predicates.NotEqual;
import unity.predicates.Or;
import unity.predicates.Predicate;
import unity.predicates.SelectionExprPredicate;
import unity.predicates.SelectionPredicate;
import unity.predicates.XOr;

/**
 * Uses the inherited type, content, children, parent, reference, database, cost and rows fields
 * directly, and builds its predicates from LQExprNode children for comparisons and LQCondNode
 * children for logical operators.
 */
public class LQCondNode extends LQNode implements Cloneable{
    
    private static final long serialVersionUID = 1L;

    public LQCondNode(){
        
    }

    /**
     * Emits text in order: left child, then this node's operator content, then right child, each
     * separated by a space. For type 129 it instead returns the right child's content with its
     * first and last characters removed, so that content must be at least two characters long or
     * substring throws.
     */
    public String generateSQL() {
        String result = "";
        if(getType() == 129)
        {
            String text = getChild(1).getContent().toString();
            // For content of length 5, substring(1, 4) keeps the three middle characters.
            return text.substring(1, text.length() - 1);
        }

        boolean paren = false;
        // 112 = NOT, 135 = EXISTS, 110 = OR, 111 = AND
        if(this.type == 112)
            return "NOT (" + this.getChild(0).generateSQL() + ')';
        // No parentheses are added around the EXISTS operand here.
        if(this.type == 135)
            return "EXISTS " + this.getChild(0).generateSQL();
        if(this.type == 111 || this.type == 110)
        {
            LQNode parent = this.getParent();
            // A root AND/OR with no parent, or one whose parent is the same operator, stays flat,
            // so a AND b AND c has no brackets. An OR under an AND is wrapped, which keeps the
            // precedence in the emitted text.
            paren = parent != null && parent.getType() != this.type;
            if(paren)
                result = result + '(';
        }
        if(this.getChild(0) != null)
            result = result + this.getChild(0).generateSQL();
        // 100 = field reference
        result = result + " " + (this.type != 100 ? this.getContent() : ((GQFieldRef)this.getContent()).getLocalName());
        if(this.getChild(1) != null)
            result = result + ' ' + this.getChild(1).generateSQL();
        if(paren)
            result = result + ')';
        return result;
    }

    /**
     * Follows the same in-order walk as generateSQL, but AND/OR are always parenthesised whatever
     * the parent, NOT adds no parentheses of its own, EXISTS has no special case, and a lone '='
     * is emitted as '=='. inputRelation is only passed down to the children.
     */
    public String generatePig(Relation inputRelation)
    {
        String result = "";
        if(getType() == 129)
        {
            String text = getChild(1).getContent().toString();
            return text.substring(1, text.length() - 1);
        }

        boolean paren = false;
        if(this.type == 112)
            return "NOT " + this.getChild(0).generatePig(inputRelation);
        if(this.type == 111 || this.type == 110)
        {
            paren = true;
            result = result + '(';
        }
        if(this.getChild(0) != null)
            result = result + this.getChild(0).generatePig(inputRelation);
        if(this.type == 100) {
            // Unlike the operator branch, no space is placed before the field name.
            result = result + ((GQFieldRef)this.getContent()).getLocalName();
        }
        else
        {
            String contentString = getContent().toString();
            // check if this is an equality condition
            // and switch to '==' from '='
            if(contentString.equals("=")) {
                result = result + " ==";
            }
            // all other predicates are kept as they are
            else {
                result = result + " " + contentString;
            }
        }

        if(this.getChild(1) != null)
            result += " " + getChild(1).generatePig(inputRelation);

        if(paren)
            result = result + ')';
        return result;
    }

    public String toString()
    {
        // Printing a node runs the whole recursive SQL build of its subtree.
        return "CONDITION: " + generateSQL();
    }

    /**
     * Always returns null, so a condition yields no operator; its executable forms come from the
     * predicate build methods below.
     */
    public Operator buildOperator(Operator childrenOperators[], GlobalQuery gq, SubQuery sq)
    {
        return null;
    }

    /**
     * Depth-first search for an OR node. Recursion only continues through LQCondNode children, so
     * expression children are not searched.
     */
    public boolean hasOR()
    {
        if(getType() == 110)
            return true;
        for(int i = 0; i < getNumChildren(); i++)
        {
            LQNode n = getChild(i);
            if(n instanceof LQCondNode)
            {
                if(((LQCondNode)n).hasOR())
                    return true;
            }
        }

        return false;
    }

    /**
     * Hands this node to the private recursive builder as the root.
     */
    public SelectionPredicate buildSelectionPredicate(Relation inputRel, GlobalQuery gq, SubQuery sq, Operator op)
        throws SQLException
    {
        return buildSelPredicate(this, inputRel, gq, sq, op);
    }
    
    /**
     * Maps an operator string to a comparison predicate. Symbolic operators must match exactly,
     * while word operators ignore case. An unrecognised operator gives null. For IS, the right
     * child's text decides: if it contains NULL the result is an Is predicate, otherwise the
     * result is an equality against 1 or 0 and the right child is rewritten in place.
     */
    public Predicate buildPredicate(String operator, LQCondNode root) {
        Predicate p = null;

        if(operator.equals("=")) {
            p = new Equal();

        } else if(operator.equals("<=")) {
            p = new LessEqual();

        } else if(operator.equals(">=")) {
            p = new GreaterEqual();

        } else if(operator.equals(">")) {
            p = new Greater();

        } else if(operator.equals("<")) {
            p = new Less();

        } else if(operator.equals("!=") ||
                operator.equals("<>"))
        {
            p = new NotEqual();

        } else if(operator.equalsIgnoreCase("LIKE")) {
            p = new Like(false);

        } else if(operator.equalsIgnoreCase("NOT LIKE")) {
            p = new Like(true);

        } else if(operator.equalsIgnoreCase("IN")) {
            p = new In(false);

        } else if(operator.equalsIgnoreCase("NOT IN")) {
            p = new In(true);

        } else if(operator.equalsIgnoreCase("IS")) {
            // The right child's whole text is upper-cased and searched for substrings, so IS NOT
            // NULL sets isNot and builds Is(true).
            String tmp = root.getChild(1).toString().toUpperCase();
            boolean isNot = (tmp.indexOf("NOT") >= 0);
            if(tmp.indexOf("NULL") >= 0) {
                p = new Is(isNot);

            } else {
                p = new Equal();

                // change the TRUE/FALSE into 1/0
                boolean isTrue = (tmp.indexOf("TRUE") >= 0);
                // XOR folds the NOT in: IS TRUE gives 1, IS NOT TRUE gives 0, IS FALSE gives 0 and
                // IS NOT FALSE gives 1. Any text without TRUE is treated as FALSE.
                boolean value = isTrue ^ isNot;
                if(value)
                    root.getChild(1).setContent(new Integer(1));
                        else root.getChild(1).setContent(new Integer(0));
                // The child gets type 104 along with its new Integer content, so later expression
                // building sees a node of that type rather than the original text.
                root.getChild(1).setType(104);
            }
        }

        return p;

    }

    /**
     * Recursively turns a condition tree into a SelectionPredicate. A comparison becomes a
     * SelectionExprPredicate over two built expressions. NOT, OR, AND and XOR wrap the predicates
     * of their children, and EXISTS wraps the expression built from its first child. Any other
     * node type yields null, as does a null root.
     */
    private SelectionPredicate buildSelPredicate(LQCondNode root, Relation inputRel, GlobalQuery gq, SubQuery subquery, Operator op)
        throws SQLException
    {
        if(root == null)
            return null;

        int nodeType = root.getType();
        // Content must be a String for every node type reaching here, or the cast throws before
        // any branch is chosen.
        String nodeContent = (String)root.getContent();
        // 114 = comparison operator
        if(nodeType == 114)
        {
            Predicate p = null;
            if(nodeContent.contains("ANY")) {
                // Quantified comparisons carry the quantifier in the operator text. Cutting one
                // character before ANY drops the separating space, so '> ANY' leaves '>' (indexOf
                // gives 2, substring(0, 1)). SOME is handled exactly like ANY.
                nodeContent = nodeContent.substring(0, nodeContent.indexOf("ANY") - 1);
                p = buildPredicate(nodeContent, root);
                p = new Any(p);

            } else if(nodeContent.contains("SOME")) {
                nodeContent = nodeContent.substring(0, nodeContent.indexOf("SOME") - 1);
                p = buildPredicate(nodeContent, root);
                p = new Any(p);

            } else if(nodeContent.contains("ALL")) {
                nodeContent = nodeContent.substring(0, nodeContent.indexOf("ALL") - 1);
                p = buildPredicate(nodeContent, root);
                p = new All(p);

            } else {
                p = buildPredicate(nodeContent, root);
            }

            Attribute leftAttr = new Attribute();
            Attribute rightAttr = new Attribute();
            // Both sides are built against the same input relation; leftAttr and rightAttr are
            // fresh objects that are not read again here.
            Expression leftChild = ((LQExprNode)root.getChild(0)).buildExpression(inputRel,leftAttr, gq, subquery, op);
            Expression rightChild = ((LQExprNode)root.getChild(1)).buildExpression(inputRel,rightAttr, gq, subquery, op);
            // nodeContent has lost any quantifier by now. For anything but IS, a constant side is
            // converted to the other side's return type. If both sides are constant, the left is
            // converted first, so the right then takes the left's already changed type.
            if(!nodeContent.equalsIgnoreCase("IS"))
            	if(leftChild instanceof ConstantValue || rightChild instanceof ConstantValue) {
	            if(leftChild instanceof ConstantValue)
	            	((ConstantValue)leftChild).changeType(rightChild.getReturnType());
	            if(rightChild instanceof ConstantValue)
	            	((ConstantValue)rightChild).changeType(leftChild.getReturnType());
            }

            return new SelectionExprPredicate(leftChild, rightChild, p);
        }

        // A null child yields a null operand, because the recursive call returns null for a null
        // root.
        if(nodeType == 112)
            return new Not(buildSelPredicate((LQCondNode)root.getChild(0), inputRel, gq, subquery,  op));

        if(nodeType == 110)
            return new Or(buildSelPredicate((LQCondNode)root.getChild(0), inputRel, gq, subquery, op), buildSelPredicate((LQCondNode)root.getChild(1), inputRel, gq, subquery, op));

        if(nodeType == 111)
            return new And(buildSelPredicate((LQCondNode)root.getChild(0), inputRel, gq, subquery,  op), buildSelPredicate((LQCondNode)root.getChild(1), inputRel, gq, subquery, op));

        // 118 = XOR
        if(nodeType == 118)
            return new XOr(buildSelPredicate((LQCondNode)root.getChild(0), inputRel, gq, subquery, op), buildSelPredicate((LQCondNode)root.getChild(1), inputRel, gq, subquery, op));

        if(nodeType == 135)
        {
            Attribute a = new Attribute();
            // The EXISTS operand is built as an expression from the first child, with a throwaway
            // Attribute.
            Expression sq = ((LQExprNode)root.getChild(0)).buildExpression(inputRel,a, gq, subquery, op);
            return new Exists(sq);
        }
        else
        {
            // Type 129, which generateSQL handles as text, also lands here and gives null.
            return null;
        }
    }

    /**
     * Iterative depth-first walk with an explicit stack over the whole subtree, including
     * expression children. It returns true at the first node of type 120 or 126.
     */
    public boolean hasExpression()
    {
        Stack<LQNode> nodes = new Stack<LQNode>();
        nodes.push(this);
        while(!nodes.isEmpty()) {
            LQNode n = nodes.pop();
            int t = n.getType();
            if(t == 120 || t == 126)
                return true;
            for(int i = 0; i < n.getNumChildren(); i++)
                nodes.push(n.getChild(i));
        }
        return false;
    }

    /**
     * Collects, as two lists kept in step, the fields each join input contributes, walking only
     * through AND nodes and '=' comparisons. Other node types and operators add nothing. Returns
     * true when any side of an equality is an expression rather than a plain field.
     */
    private static boolean getJoinFields(LQCondNode root, ArrayList<GQFieldRef> leftFields, ArrayList<GQFieldRef> rightFields, Relation leftRelation, Relation rightRelation)
        throws SQLException
    {
        int type = root.getType();
        boolean hasExpr = false;
        // The content is compared exactly, so only a bare '=' counts, not '==' or a quantified
        // form.
        if(type == 114 && ((String)root.content).equals("="))
        {
            // check value of first child to see value
            Object obj = root.getChild(0).getContent();
            // A child with null content is placed by its reference. If it references the left
            // relation, null goes on the left list and the right child's content goes on the right
            // list, which keeps the lists the same length; otherwise the roles swap. The right
            // child's content must be a GQFieldRef.
            if(obj == null)
            {
                if(root.getChild(0).getReference() == leftRelation)
                {
                    // first part is from left relation
                    leftFields.add(null);
                    rightFields.add((GQFieldRef)(root.getChild(1).getContent()));
                }
                else
                {
                    // first part is from right relation
                    rightFields.add(null);
                    leftFields.add((GQFieldRef)(root.getChild(1).getContent()));
                }
            }
            else
            {
                // need to determine which relation this belongs to
                hasExpr = getExpJoinFields((LQExprNode)root.getChild(0), leftFields, rightFields, leftRelation, rightRelation) || hasExpr;
                hasExpr = getExpJoinFields((LQExprNode)root.getChild(1), leftFields, rightFields, leftRelation, rightRelation) || hasExpr;
            }
        }
        else if(type == 111)
        {
            hasExpr = getJoinFields((LQCondNode)root.getChild(0), leftFields, rightFields, leftRelation, rightRelation) || hasExpr;
            hasExpr = getJoinFields((LQCondNode)root.getChild(1), leftFields, rightFields, leftRelation, rightRelation) || hasExpr;
        }

        return hasExpr;
    }
    
    /**
     * A field reference goes to whichever relation has it as an attribute, checked left first, so
     * a field found in both counts as left. A field found in neither raises SQLException with the
     * localized message. Any other node is walked through its first two children, adding every
     * field found, and returns true to mark an expression.
     */
    private static boolean getExpJoinFields(LQExprNode node, ArrayList<GQFieldRef> leftFields, ArrayList<GQFieldRef> rightFields, Relation leftRelation, Relation rightRelation)
        throws SQLException
    {
        Object obj = node.getContent();
        if(obj instanceof GQFieldRef)
        {
            GQFieldRef fref = (GQFieldRef)obj;
            if(leftRelation.getAttributeIndex(fref) != -1)
                leftFields.add(fref);
            else if(rightRelation.getAttributeIndex(fref) != -1)
                rightFields.add(fref);
            else
                throw new SQLException(UnityDriver.i18n.getString("LQCondNode.ErrorCannotFindField") + fref.getLocalName());
            return false;
        }
        else
        {
            // Results of the nested calls are ignored; this node returns true on its own account
            // as a non-field.
            if(node.getChild(0) != null)
                getExpJoinFields((LQExprNode)node.getChild(0), leftFields, rightFields, leftRelation, rightRelation);

            if(node.getChild(1) != null)
                getExpJoinFields((LQExprNode)node.getChild(1), leftFields, rightFields, leftRelation, rightRelation);
            return true;
        }
    }

    /**
     * Chooses a join predicate from the fields that getJoinFields gathers against the output
     * relations of the join node's two inputs. One integer-integer equality gives
     * IntJoinPredicate, and one varchar-varchar equality gives AttrJoinPredicate. One equality
     * with a single varchar side compares both sides cast to VARCHAR. Other cases fall back to an
     * attribute join over all field pairs, or to an expression join for complex joins or
     * expressions.
     */
    public JoinPredicate buildJoinPredicate(Operator[] children, LQJoinNode opNode, GlobalQuery gq, SubQuery subquery)
        throws SQLException
    {
        JoinPredicate predicate = null;
        ArrayList<GQFieldRef> leftFields = new ArrayList<GQFieldRef>();
        ArrayList<GQFieldRef> rightFields = new ArrayList<GQFieldRef>();
        Relation leftRelation = opNode.getChild(0).getOutputRelation();
        Relation rightRelation = opNode.getChild(1).getOutputRelation();
        boolean hasExpr = getJoinFields(this, leftFields, rightFields, leftRelation, rightRelation);
        // An empty list means no equality linked the two inputs, for example a condition whose
        // root is OR, so the result is a cross-product predicate.
        if(leftFields.size() == 0 || rightFields.size() == 0)
        {
            // cross product as join cond
            predicate = new JoinPredicate();
        }
        else
        {
            // check if the join condition is an equi-join
            if(leftFields.size() == 1 && rightFields.size() == 1 && !hasExpr)
            {
                GQFieldRef lfldref = leftFields.get(0), rfldref = rightFields.get(0);
                // A null entry comes from a null-content child in getJoinFields; the single-pair
                // paths are then skipped and the general path below is used.
                if(lfldref != null && rfldref != null)
                {
                    // on equality join, give the optimizer some info on field numbers
                    AnnotatedSourceField leftField = lfldref.getField();
                    AnnotatedSourceField rightField = rfldref.getField();
                    // Both sides need source metadata; a field with none falls through to the
                    // general path.
                    if(leftField != null && rightField != null && leftField.getDataType() == Types.INTEGER &&
                            rightField.getDataType() == Types.INTEGER)
                    {
                        predicate = new IntJoinPredicate(leftRelation.getAttributeIndex(
                            leftFields.get(0)), rightRelation.getAttributeIndex(rightFields.get(0)), null);

                    }
                    else if(leftField != null && rightField != null && leftField.getDataType() == Types.VARCHAR &&
                            rightField.getDataType() == Types.VARCHAR)
                    {
                        predicate = new AttrJoinPredicate(new int[]{leftRelation.getAttributeIndex(leftFields.get(0))},
                                                          new int[]{rightRelation.getAttributeIndex(rightFields.get(0))}, null);
                    }
                    else if(leftField != null && rightField != null &&
                            (leftField.getDataType() == Types.VARCHAR || rightField.getDataType() == Types.VARCHAR))
                    {
                        // Mixed types with exactly one VARCHAR side, such as INTEGER = VARCHAR,
                        // cast both sides to VARCHAR with F_Cast so that they compare as text.
                        Expression[] left = new Expression[1];
                        left[0] = new F_Cast(new ExtractAttribute(leftRelation.getAttributeIndex(leftFields.get(0))), 0, Types.VARCHAR);
                        Expression[] right = new Expression[1];
                        right[0] = new F_Cast(new ExtractAttribute(rightRelation.getAttributeIndex(rightFields.get(0))), 0, Types.VARCHAR);
                        predicate = new ExprJoinPredicate(left, right, null);
                    }
                }
            }

            // Reached when no single-pair path applied, for example an INTEGER-to-DOUBLE equality
            // or a multi-field condition.
            if(predicate == null)
            {
                int[] leftFieldIndex = new int[leftFields.size()];
                int[] rightFieldIndex = new int[rightFields.size()];
                // The field lists are stored on the join node before the indexes are looked up.
                opNode.setLeftFields(leftFields);
                opNode.setRightFields(rightFields);
                // The lists can differ in length when expressions contributed several fields to
                // one side, so each index array follows its own list.
                for(int i = 0; i < leftFields.size(); i++)
                {
                    leftFieldIndex[i] = leftRelation.getAttributeIndex(leftFields.get(i));
                }
                for(int i = 0; i < rightFields.size(); i++)
                {
                    rightFieldIndex[i] = rightRelation.getAttributeIndex(rightFields.get(i));
                }

                // if the join were in actuality a filter (i.e one side of each condition is from same table)
                // then we use a simple attribute join
                if(!opNode.isComplexJoin && !hasExpr)
                    predicate =  new AttrJoinPredicate(leftFieldIndex, rightFieldIndex, null);
                else
                {
                    // The expression path rebuilds from opNode.getCondition(), with each side
                    // built against its own relation.
                    ArrayList<Expression> leftExps = new ArrayList<Expression>();
                    ArrayList<Expression> rightExps = new ArrayList<Expression>();
                    buildComplexJoinPred(opNode.getCondition(), leftExps, rightExps, leftRelation, rightRelation, gq, leftFields, subquery, op);
                    Expression[] left = new Expression[leftExps.size()];
                    for(int i = 0; i < left.length; i++)
                        left[i] = leftExps.get(i);
                    Expression[] right = new Expression[rightExps.size()];
                    for(int i = 0; i < right.length; i++)
                        right[i] = rightExps.get(i);
                    predicate = new ExprJoinPredicate(left, right, null);
                }
            }
        }
        // Every branch above assigns predicate, so it is non-null here.
        predicate.setQueryNode(this);
        return predicate;
    }

    /**
     * Walks AND nodes and, at each leaf comparison, builds one expression per side, appending them
     * at the same position of leftExps and rightExps. The leaf's operator is not read; only its
     * two sides are used. Children are swapped when needed, so the left list always holds
     * expressions over leftRel.
     */
    public void buildComplexJoinPred(LQCondNode cond, ArrayList<Expression> leftExps, ArrayList<Expression> rightExps,
        Relation leftRel, Relation rightRel, GlobalQuery gq, ArrayList<GQFieldRef> leftFields, SubQuery subquery, Operator op)
        throws SQLException
    {
        if(cond.getType() == 111)
        {
            buildComplexJoinPred((LQCondNode)cond.getChild(0), leftExps, rightExps, leftRel, rightRel, gq, leftFields, subquery, op);
            buildComplexJoinPred((LQCondNode)cond.getChild(1), leftExps, rightExps, leftRel, rightRel, gq, leftFields, subquery, op);
        }
        else
        {
            Attribute leftAttr = new Attribute();
            Attribute rightAttr = new Attribute();
            Expression leftChild, rightChild;
            // For b.y = a.x where x is in leftFields, child 0 holds y and is not left, so a.x is
            // built over leftRel and b.y over rightRel.
            if(isLeftExpr(cond.getChild(0), leftFields))
            {
                leftChild = ((LQExprNode)cond.getChild(0)).buildExpression(leftRel, leftAttr, gq, subquery, op);
                rightChild = ((LQExprNode)cond.getChild(1)).buildExpression(rightRel, rightAttr, gq, subquery, op);
            }
            else
            {
                leftChild = ((LQExprNode)cond.getChild(1)).buildExpression(leftRel, leftAttr, gq, subquery, op);
                rightChild = ((LQExprNode)cond.getChild(0)).buildExpression(rightRel, rightAttr, gq, subquery, op);
            }
            
            // This is the same constant type alignment as in selection predicates, but here there
            // is no exemption for IS.
            if(leftChild instanceof ConstantValue || rightChild instanceof ConstantValue) {
	            if(leftChild instanceof ConstantValue)
	            	((ConstantValue)leftChild).changeType(rightChild.getReturnType());
	            if(rightChild instanceof ConstantValue)
	            	((ConstantValue)rightChild).changeType(leftChild.getReturnType());
            }
            
            leftExps.add(leftChild);
            rightExps.add(rightChild);
        }
    }

    /**
     * Reports whether the first field reference found in a depth-first walk is in leftFields; only
     * that one field decides. Children are pushed in order, so later children are popped first. A
     * subtree with no field reference, such as a constant, counts as not left.
     */
    private boolean isLeftExpr(LQNode node, ArrayList<GQFieldRef> leftFields)
    {
        Stack<LQNode> stack = new Stack<LQNode>();
        stack.push(node);
        while(!stack.isEmpty())
        {
            LQNode curr = stack.pop();
            if(curr.getContent() instanceof GQFieldRef)
            {
                return leftFields.contains(curr.getContent());
            }
            for(int i = 0; i < curr.getNumChildren(); i++)
                stack.push(curr.getChild(i));
        }
        return false;
    }

    /**
     * Estimates the fraction of rows a comparison keeps. Non-comparisons, and comparisons whose
     * left child is not a field reference, give 1. With n distinct values, = gives 1/n and !=
     * gives 1 - 1/n. Ranges scale an Integer constant against n and clamp to [0,1]. Other
     * operators give 0.33. An n of zero gives 1 for every operator, so the 100 divisor is only
     * reached for negative n.
     */
    public double getSelectivity()
    {
        double selectivity = 1;
        if(type == 114)
        {
            // ONLY HANDLING CASE WHERE EXPRESSION IS ON RIGHT SIDE - need to fix for other case
            LQNode leftChildNode = children.get(0);
            if(leftChildNode.getType() != 100)
                return selectivity;
            GQFieldRef fref = (GQFieldRef)children.get(0).getContent();

            // get number of distinct values of the field
            int numDistinct = 0;
            // A field with no source metadata leaves the count at 0, giving selectivity 1.
            if(fref.getField() != null)
                numDistinct = fref.getField().getNumDistinctValues();

            // check for equality
            if(numDistinct == 0)
                selectivity = 1;
            else if(content.equals("="))
                selectivity = 1.0/numDistinct;
            else if(content.equals("!="))
                selectivity = 1 - 1.0/numDistinct;

            // check for constant range, if numDistinct is not positive, assume 100 possible values
            else if(content.equals("<") || content.equals("<=") || content.equals(">") || content.equals(">="))
            {
                // With n = 100, < 25 gives 0.25, > 25 gives 0.75, and < 250 gives 2.5, which is
                // clamped to 1. A constant that is not an Integer leaves selectivity at 1, while
                // an exception gives 0.33.
                try
                {
                    Object obj = children.get(1).getContent();
                    if(obj != null && obj instanceof Integer)
                    {
                        int constVal = ((Integer)obj).intValue();
                        if(numDistinct > 0)
                        {
                            if(content.equals("<") || content.equals("<="))
                                selectivity = 1.0*constVal/numDistinct;
                            else
                                selectivity = 1 - 1.0*constVal/numDistinct;
                        }
                        else
                        {
                            if(content.equals("<") || content.equals("<="))
                                selectivity = 1.0*constVal/100;
                            else
                                selectivity = 1 - 1.0*constVal/100;
                        }
                        if(selectivity < 0)
                            selectivity = 0;
                        if(selectivity > 1)
                            selectivity = 1;
                    }
                }
                catch(Exception e)
                {
                    // not constant range
                    selectivity = 0.33;
                }
            }
            else
                selectivity = 0.33;
        }
        return selectivity;
    }

    /**
     * Clones each child recursively, so the copy's child list and child nodes are separate from
     * this one's. Type, content, reference and parent are assigned from the original, so the copy
     * keeps the original's parent. Any exception returns null.
     */
    public Object clone()
    {
        try
        {
            LQCondNode lqcond = (LQCondNode)super.clone();          
            if(children != null)
            {
	            lqcond.children = new ArrayList<LQNode>(children.size());
	            for(int i = 0; i < children.size(); i++)
	                lqcond.children.add((LQNode)children.get(i).clone());
            }
            else lqcond.children = null;
            lqcond.type = type;
            lqcond.content = content;
            lqcond.reference = reference;
            lqcond.parent = parent;
            return lqcond;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * True only for an equality whose two sides are both LQExprNodes, neither of them constant.
     * Field = field is the common case, but an expression on either side also counts.
     * Non-LQExprNode children or any other operator give false.
     */
    public boolean isJoinCondition() throws SQLException
    {
        if(type == 114 && content.equals("="))
        {
            LQNode left = getChild(0);
            LQNode right = getChild(1);
            if(left instanceof LQExprNode && left.getContent() instanceof GQFieldRef &&
                    right instanceof LQExprNode && right.getContent() instanceof GQFieldRef)
            {
                return true;
            }
            else if(left instanceof LQExprNode && right instanceof LQExprNode)
            {
                // check if either side is a constant
                LQExprNode leftExpr = (LQExprNode)left;
                LQExprNode rightExpr = (LQExprNode)right;
                boolean leftIsField = left.getContent() instanceof GQFieldRef;
                boolean rightIsField = right.getContent() instanceof GQFieldRef;
                boolean leftIsConstant = leftExpr.isConstant();
                boolean rightIsConstant = rightExpr.isConstant();

                if(leftIsConstant || rightIsConstant)
                {
                    return false;
                }
                else if(leftIsField && rightIsField)
                {
                    return true;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                //right is constant or function
                return false;
            }
        }
        else
            return false;
    }

    public boolean containsOr()
    {
        // Asks the inherited contains about type code 110.
        return contains(110);
    }

    public boolean containsNot()
    {
        // Asks the inherited contains about type code 112.
        return contains(112);
    }

    /**
     * Cost is one unit per row of the first child, and the output rows are those rows times
     * getSelectivity, truncated. For example, 1000 input rows with = on a field of 50 distinct
     * values give cost 1000 and 20 rows.
     */
    public void computeCost()
    {
        long inputRows = getChild(0).getRows();
        cost = inputRows * 1.0;
        rows = (long)(inputRows * getSelectivity());
    }

    /**
     * Decides where this condition may run, stores it in the database field and returns a set
     * holding only that entry. Logical nodes and comparisons are checked with
     * DatabaseMapping.isSupported, and unsupported cases move the node to PELVELIN_DBREF. Other
     * node types keep their current database, which can be null because parentDB is only applied
     * to comparisons. IN is checked as "#IN#", and NOT LIKE shares the support of LIKE.
     */
    public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution)
    {
        int nodeType = getType();
        // Content must be a String here for every node type.
        String nodeContent = (String)getContent();

        // first check if we support the condition of this node at the database
        // build the operator string for support checking
        if(nodeType == 110 || nodeType == 111 || nodeType == 112 || nodeType == 118)
        {
            // Logical operators are checked with the operator text wrapped in '#', e.g. AND is
            // looked up as "#AND#". Only a result of 2 moves the node to PELVELIN_DBREF. Unlike
            // comparisons, a null database is not defaulted to parentDB here.
            int supported = DatabaseMapping.isSupported("#" + nodeContent + "#", this.database, null);
            if(supported == 2)
                this.database = GQDatabaseRef.PELVELIN_DBREF;
        }
        else if(nodeType == 114)
        {
            // if the operator is IN, build condition to IN
            if(nodeContent.equals("IN"))
                nodeContent = "#IN#";
            else if(nodeContent.equals("NOT LIKE"))
                nodeContent = "LIKE";
            // A comparison with no database yet inherits parentDB before any check runs.
            if(database == null)
                database = parentDB;
            // Any result other than 0 or 1 moves the node to PELVELIN_DBREF and retries with "K"
            // appended, e.g. "LIKE" becomes "LIKEK". The retry runs against PELVELIN_DBREF,
            // because database has already been reassigned by then.
            int supported = DatabaseMapping.isSupported(nodeContent, database, null);
            // first check if supported at database before checking K
            if(supported != 0 && supported != 1)
            {
                database = GQDatabaseRef.PELVELIN_DBREF;
                nodeContent = nodeContent + "K";
                // check again with K
                supported = DatabaseMapping.isSupported(nodeContent, database, null);
                if(supported == 2)
                {
                    // check if the field being checked is in the primary key of this table
                    LQNode leftChild = getChild(0), rightChild = getChild(1);
                    // The primary key test only applies when a field on the left is compared with
                    // a right child of type 127, 104 or 101.
                    int rtype = rightChild.getType();
                    if((leftChild.getType() == 100) &&
                        (((rtype == 127) || (rtype == 104) || (rtype == 101))))
                    {
                        Object obj = leftChild.getContent();
                        if(obj instanceof GQFieldRef)
                        {
                            GQFieldRef fref = (GQFieldRef)obj;
                            ArrayList<SourceField> pkey = new ArrayList<SourceField>();
                            SourceField sf = fref.getField();
                            pkey.add(sf);
                            // Only this one field is tested against the primary key. If it belongs
                            // to the key, the node returns to parentDB. The two checks below can
                            // still move it back to PELVELIN_DBREF.
                            if(sf != null && sf.getParentTable().isSubsetOfPrimaryKey(pkey))
                                database = parentDB;
                        }
                    }
                }
            }

            // now do another test to see if this a join with ATTR op ATTR:
            // if it is and we cannot support it, place at PelveLin
            LQNode leftChild = getChild(0), rightChild = getChild(1);
            // This check runs after the K checks, so it asks about whichever database was chosen
            // above, possibly PELVELIN_DBREF itself.
            if(leftChild.getType() == 100 && rightChild.getType() == 100)
            {
                // check if we can assign at the given database
                supported = DatabaseMapping.isSupported("#ATTR_OP_ATTR#", this.database, null);
                if(supported == 2)
                    database = GQDatabaseRef.PELVELIN_DBREF;
            }

            // now do another test to see if this a join with a non-equijoin:
            // if it is and we cannot support it, place at PelveLin
            ArrayList<GQTableRef> trefs = new ArrayList<GQTableRef>();
            Optimizer.findTables(this, trefs);
            // Unlike the checks above, this one moves the node unless isSupported returns exactly
            // 1, so a result of 0 also moves it when trefs holds more than one entry.
            if(trefs.size() > 1 && DatabaseMapping.isSupported("#NONEQUIJOIN#", this.database, null) != 1)
            {
                database = GQDatabaseRef.PELVELIN_DBREF;
            }
        }

        // Capacity 1, because only the one chosen database is added.
        HashSet<GQDatabaseRef> refs = new HashSet<GQDatabaseRef>(1);
        refs.add(database);
        return refs;
    }
}
