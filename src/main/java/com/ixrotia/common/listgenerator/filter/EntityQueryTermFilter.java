/*
 * Filters entities by comparing one property against a fixed query value using a named operator.
 * The constructor resolves the operator ID to a shared, stateless runner from a static map filled
 * once at class load. accept casts the candidate to Entity and hands it, with this filter, to that
 * runner. Each runner first checks, through the entity's type, entity manager and query manager,
 * that the operator accepts the property's data type, throwing InvalidQueryOperatorException if
 * not, and only then compares. Date operators work on whole calendar days in the JVM's default
 * time zone.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.InvalidQueryOperatorException;
import com.ixrotia.entity.QueryOperator;
import com.garderen.portal.log.LogWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EntityQueryTermFilter implements Filter {
    private static final LogWrapper LOG;
    private String queryPropertyID;
    private String queryOperatorID;
    private Object queryPropertyValue;
    private QueryTermRunner queryTermRunnerToUse;
    /**
     * Maps each operator ID to its runner; the runners hold no state, so one instance of each
     * serves every filter.
     */
    private static Map queryTermRunners;

    public EntityQueryTermFilter(String entityPropertyID, String queryOperatorID, Object propertyValue) {
        this.queryPropertyID = entityPropertyID;
        this.queryOperatorID = queryOperatorID;
        this.queryPropertyValue = propertyValue;
        // The runner is resolved once here, so only the seven IDs registered in the static block
        // have a comparison behind them.
        this.queryTermRunnerToUse = (QueryTermRunner) queryTermRunners.get(queryOperatorID);
    }

    public boolean accept(Object obj) {
        // The object must be an Entity. The validity check runs on every call, so each tested
        // entity repeats the type, manager and operator lookups.
        return this.queryTermRunnerToUse.doesMatch(this, (Entity) obj);
    }

    public String queryTermPropertyID() {
        return this.queryPropertyID;
    }

    public String queryTermOperatorID() {
        return this.queryOperatorID;
    }

    public Object queryTermPropertyValue() {
        return this.queryPropertyValue;
    }

    static {
        LOG = new LogWrapper(EntityQueryTermFilter.class, "com.ixrotia.common.listgenerator.filter");
        queryTermRunners = new HashMap();
        queryTermRunners.put("equals", new EqualsQueryTermRunner());
        queryTermRunners.put("does-not-equal", new DoesNotEqualQueryTermRunner());
        queryTermRunners.put("like", new LikeQueryTermRunner());
        queryTermRunners.put("before", new BeforeQueryTermRunner());
        queryTermRunners.put("after", new AfterQueryTermRunner());
        queryTermRunners.put("greater-than", new GreaterThanQueryTermRunner());
        queryTermRunners.put("less-than", new LessThanQueryTermRunner());
    }

    private abstract static class QueryTermRunner {
        /**
         * Validation runs before the comparison, so an operator not allowed for the property's
         * data type throws InvalidQueryOperatorException and no comparison is attempted.
         */
        private boolean doesMatch(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            verifyQueryTermValidity(filterToRun, entityToTest);
            return doesMatchImpl(filterToRun, entityToTest);
        }

        abstract boolean doesMatchImpl(EntityQueryTermFilter entityQueryTermFilter, Entity entity);

        private void verifyQueryTermValidity(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            EntityType entityType = entityToTest.getEntityType();
            // The property is looked up on the type of the entity being tested, not on a type
            // fixed at construction, so one filter validates against whatever type each entity
            // has.
            EntityProperty entityProperty = entityType.getProperty(filterToRun.queryPropertyID);
            verifyOperatorIsAllowed(filterToRun, entityType, entityProperty);
        }

        private void verifyOperatorIsAllowed(EntityQueryTermFilter filterToRun, EntityType entityType, EntityProperty entityProperty) {
            EntityManager entityManager = EntityManager.getEntityManager(entityType.getID());
            EntityQueryManager entityQueryManager = entityManager.getQueryManager(entityType);
            QueryOperator queryOperator = entityQueryManager.getQueryOperator(entityType, filterToRun.queryOperatorID);
            Class propertyDataType = entityProperty.getDataType();
            // The check uses the property's declared data type, not the runtime class of the
            // stored value.
            if (!queryOperator.isDataTypeValid(propertyDataType)) {
                throw new InvalidQueryOperatorException(entityProperty, queryOperator);
            }
        }
    }

    private static class LikeQueryTermRunner extends QueryTermRunner {
        private LikeQueryTermRunner() {
            super();
        }

        /**
         * Case-insensitive substring test: for a stored value Smith and a query of mit,
         * smith.indexOf(mit) is 1, so it matches. A null stored value becomes the empty string and
         * matches only an empty or null query. A null query becomes empty and matches every
         * entity, since indexOf of an empty string is 0.
         */
        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            String valueToTest;
            Object temp = entityToTest.getProperty(filterToRun.queryTermPropertyID());
            if (temp == null) {
                valueToTest = "";
            } else {
                valueToTest = temp.toString().toLowerCase();
            }
            temp = filterToRun.queryTermPropertyValue();
            // A non-null query value must be a String; any other type fails this cast.
            String queryValue = temp == null ? "" : (String) temp;
            queryValue = queryValue.toLowerCase();
            return valueToTest.indexOf(queryValue) != -1;
        }
    }

    private static class EqualsQueryTermRunner extends QueryTermRunner {
        private EqualsQueryTermRunner() {
            super();
        }

        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            Object valueToTest = entityToTest.getProperty(filterToRun.queryTermPropertyID());
            // Date values take the whole-day test below; any other value uses equals.
            if (valueToTest instanceof Date) {
                return doesDateValueMatch(filterToRun, (Date) valueToTest);
            }
            // A null stored value never matches.
            return valueToTest != null && valueToTest.equals(filterToRun.queryPropertyValue);
        }

        // A date matches when it falls on the same day as the query date.
        boolean doesDateValueMatch(EntityQueryTermFilter filterToRun, Date dateToTest) {
            // For a query of 10:30 on some day, the range runs from 00:00:00.000 to 23:59:59.999
            // of that day. Both bounds are inclusive.
            Calendar calendarToTest = Calendar.getInstance();
            calendarToTest.setTime(dateToTest);
            Calendar queryStartDate = Calendar.getInstance();
            queryStartDate.setTime((Date) filterToRun.queryPropertyValue);
            queryStartDate.set(Calendar.HOUR_OF_DAY, 0);
            queryStartDate.set(Calendar.MINUTE, 0);
            queryStartDate.set(Calendar.SECOND, 0);
            queryStartDate.set(Calendar.MILLISECOND, 0);
            Calendar queryEndDate = Calendar.getInstance();
            queryEndDate.setTime((Date) filterToRun.queryPropertyValue);
            queryEndDate.set(Calendar.HOUR_OF_DAY, 23);
            queryEndDate.set(Calendar.MINUTE, 59);
            queryEndDate.set(Calendar.SECOND, 59);
            queryEndDate.set(Calendar.MILLISECOND, 999);
            // Calendar.getInstance uses the default time zone, so the day boundaries are those of
            // the JVM's default zone.
            return !calendarToTest.before(queryStartDate) && !calendarToTest.after(queryEndDate);
        }
    }

    private static class DoesNotEqualQueryTermRunner extends QueryTermRunner {
        private DoesNotEqualQueryTermRunner() {
            super();
        }

        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            Object valueToTest = entityToTest.getProperty(filterToRun.queryTermPropertyID());
            // Dates use the whole-day test below, so every time on the query day is excluded.
            if (valueToTest instanceof Date) {
                return doesDateValueMatch(filterToRun, (Date) valueToTest);
            }
            // The inverse of equality: a null stored value always matches here.
            return valueToTest == null || !valueToTest.equals(filterToRun.queryPropertyValue);
        }

        // A date matches when it falls outside the day of the query date.
        boolean doesDateValueMatch(EntityQueryTermFilter filterToRun, Date dateToTest) {
            boolean result = false;
            Calendar calendarToTest = Calendar.getInstance();
            calendarToTest.setTime(dateToTest);
            Calendar queryStartDate = Calendar.getInstance();
            queryStartDate.setTime((Date) filterToRun.queryPropertyValue);
            queryStartDate.set(Calendar.HOUR_OF_DAY, 0);
            queryStartDate.set(Calendar.MINUTE, 0);
            queryStartDate.set(Calendar.SECOND, 0);
            queryStartDate.set(Calendar.MILLISECOND, 0);
            Calendar queryEndDate = Calendar.getInstance();
            queryEndDate.setTime((Date) filterToRun.queryPropertyValue);
            queryEndDate.set(Calendar.HOUR_OF_DAY, 23);
            queryEndDate.set(Calendar.MINUTE, 59);
            queryEndDate.set(Calendar.SECOND, 59);
            queryEndDate.set(Calendar.MILLISECOND, 999);
            // These strict comparisons are the exact complement of the inclusive range used for
            // equals, so for the same query date exactly one of the two operators matches any
            // date.
            return calendarToTest.before(queryStartDate) || calendarToTest.after(queryEndDate);
        }
    }

    private static class BeforeQueryTermRunner extends QueryTermRunner {
        private BeforeQueryTermRunner() {
            super();
        }

        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            // The stored value must be a Date, and the query value is cast to Date as well.
            Date dateToTest = (Date) entityToTest.getProperty(filterToRun.queryTermPropertyID());
            Calendar calendarToTest = Calendar.getInstance();
            calendarToTest.setTime(dateToTest);
            Calendar queryDate = Calendar.getInstance();
            queryDate.setTime((Date) filterToRun.queryPropertyValue);
            queryDate.set(Calendar.HOUR_OF_DAY, 0);
            queryDate.set(Calendar.MINUTE, 0);
            queryDate.set(Calendar.SECOND, 0);
            queryDate.set(Calendar.MILLISECOND, 0);
            // Strictly earlier than midnight at the start of the query day: for a query of 5 March
            // 14:00, 4 March 23:59 matches but 5 March 00:00 does not.
            return calendarToTest.before(queryDate);
        }
    }

    private static class AfterQueryTermRunner extends QueryTermRunner {
        private AfterQueryTermRunner() {
            super();
        }

        /**
         * Matches only times later than 23:59:59.999 on the query day, so the query day itself is
         * excluded.
         */
        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            // For a query of 5 March 09:00, 5 March 23:59 does not match and 6 March 00:00 does;
            // both values must be Dates.
            Date dateToTest = (Date) entityToTest.getProperty(filterToRun.queryTermPropertyID());
            Calendar calendarToTest = Calendar.getInstance();
            calendarToTest.setTime(dateToTest);
            Calendar queryDate = Calendar.getInstance();
            queryDate.setTime((Date) filterToRun.queryPropertyValue);
            queryDate.set(Calendar.HOUR_OF_DAY, 23);
            queryDate.set(Calendar.MINUTE, 59);
            queryDate.set(Calendar.SECOND, 59);
            queryDate.set(Calendar.MILLISECOND, 999);
            return calendarToTest.after(queryDate);
        }
    }

    private static class GreaterThanQueryTermRunner extends QueryTermRunner {
        private GreaterThanQueryTermRunner() {
            super();
        }

        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            Object valueToTest = entityToTest.getProperty(filterToRun.queryTermPropertyID());
            // The stored value must be Comparable against the query value's type: for an Integer 7
            // against a query of 5, 7.compareTo(5) is positive, so it matches. Unlike the before
            // and after operators, dates reaching this runner compare exact instants.
            return ((Comparable) valueToTest).compareTo(filterToRun.queryPropertyValue) > 0;
        }
    }

    private static class LessThanQueryTermRunner extends QueryTermRunner {
        private LessThanQueryTermRunner() {
            super();
        }

        boolean doesMatchImpl(EntityQueryTermFilter filterToRun, Entity entityToTest) {
            Object valueToTest = entityToTest.getProperty(filterToRun.queryTermPropertyID());
            // Mirror of greater-than: matches only when compareTo is negative, so equal values
            // match neither operator.
            return ((Comparable) valueToTest).compareTo(filterToRun.queryPropertyValue) < 0;
        }
    }
}
