/*
 * Builds and runs one search through the engine's ACI client, then wraps the hits in an
 * AutonomyCMResultSet. Callers set collections, fields, filters, path, date ranges, sort and
 * paging through the setters, then call execute. execute either forwards a caller-supplied
 * parameter string, parsed by buildParamMap, or builds Text and FieldText strings from the stored
 * Pair entries with generateQuery and generateFieldText. The hits come back as a list that is cut
 * to one page when a page is set. setPath, setFilter and addField clear any native query, so a
 * native query takes effect only if none of them is called after addNativeQuery.
 */
package com.ixrotia.indexing.autonomy;

import com.autonomy.client.aciObject;
import com.autonomy.client.client;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResultSet;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class AutonomyCMQuery implements SearchQuery {
   static Class autonomyCMQueryClass;

   /**
    * The class object is looked up once and cached in the static field; classForName turns a
    * ClassNotFoundException into a NoClassDefFoundError.
    */
   private static final LogWrapper LOG = new LogWrapper(autonomyCMQueryClass == null ? (autonomyCMQueryClass = classForName("com.ixrotia.indexing.autonomy.AutonomyCMQuery")) : autonomyCMQueryClass, "com.ixrotia.indexing.autonomy");
   private AutonomyCMEngine engine = null;

   /**
    * Holds SearchCollection objects in insertion order, duplicates included. execute throws when
    * this is empty, and getCollectionNames joins their names for DatabaseMatch.
    */
   private List searchCollections = new ArrayList();

   private SearchContext context = null;

   /**
    * Pairs added by setFilter. The indexID, system and subsystem filters always go into FieldText.
    * The rest go into Text, unless the engine's getFieldTextIncludeAllFilters is true, which sends
    * all filters to FieldText.
    */
   private List filters = new ArrayList();
   /**
    * Pairs added by addField; these always go into the Text query.
    */
   private List fields = new ArrayList();

   /**
    * Page number starting at 1. Zero or below makes execute return every hit unpaged.
    */
   private int pageOffset = 0;
   /**
    * Zero or below is replaced by PAGE_RESULT_SIZE the first time execute pages the results.
    */
   private int pageResultSize = 0;
   /**
    * Set by execute to the number of hits it collected, before any page is cut.
    */
   private int totalResults = 0;

   private int sortBy = 0;
   private int sortCriteria = 0;

   private int protocol;

   private int modifier;
   private Date startDate = null;
   private Date endDate = null;
   private Date startIndexedDate = null;
   private Date endIndexedDate = null;
   /**
    * An empty path adds no path clause to FieldText.
    */
   private String path = "";
   private boolean isRecursive = true;

   /**
    * When non-null, execute sends the parsed parameters of this string instead of building Text
    * and FieldText.
    */
   private String nativeQuery = null;

   public static final int PAGE_RESULT_SIZE = 25;
   /**
    * Subtracted from pageOffset so that page 1 starts at list index 0.
    */
   public static final int PAGE_OFFSET = 1;

   /**
    * Used to join clauses in both the Text and the FieldText strings.
    */
   private static String AND = "+AND+";
   private static String OR = "+OR+";
   private static String NOT = "+NOT+";

   /**
    * Picks whether PrintFields lists the engine's extraction properties or its search properties.
    */
   private boolean useExtractionFields = false;

   AutonomyCMQuery(AutonomyCMEngine engine) {
      this.engine = engine;
   }

   public void setResultsPerPage(int pageResultSize) {
      this.pageResultSize = pageResultSize;
   }

   public void setPage(int pageOffset) {
      this.pageOffset = pageOffset;
   }

   public SearchResultSet execute() throws IndexingException {
      if (this.searchCollections.size() == 0) {
         throw new IndexingException("No collections to search against, one or more must be set with addCollection()");
      } else {
         client aciClient = new client();
         aciObject command = aciClient.aciObjectCreate(2);

         command.paramSetBool("ACIO METHOD", true);
         command.paramSetString("ACIO COMMAND", "Query");

         // In native mode the parsed map is the only source of Text, FieldText, Sort,
         // DatabaseMatch and Combine; only the parameters set after this branch are added to it.
         if (nativeQuery != null) {
            HashMap paramMap = buildParamMap(nativeQuery);
            String key = "";
            Iterator keys = paramMap.keySet().iterator();
            while (keys.hasNext()) {
               key = (String)keys.next();
               command.paramSetString(key, (String)paramMap.get(key));
            }
         } else {
            String query = generateQuery();
            String fieldText = generateFieldText();
            boolean queryEmpty = StringUtils.isEmpty(query);
            boolean fieldTextEmpty = StringUtils.isEmpty(fieldText);

            // At least one of the two strings must be non-empty. A FieldText-only query still gets
            // a Text value below.
            if (queryEmpty && fieldTextEmpty) {
               throw new IndexingException("Query is empty. ");
            }

            // Relevance is also kept for any sortBy value other than the three handled here.
            String sortByString = "Relevance";

            if (sortBy == SORT_BY_TITLE) {
               // A sort order of 2 picks the ascending form; any other value, including the
               // default 0, picks the descending form. Date sorting reads the date_modified field.
               if (sortCriteria == 2) {
                  sortByString = "DRETITLE:alphabetical";
               } else {
                  sortByString = "DRETITLE:reversealphabetical";
               }
            } else if (sortBy == SORT_BY_DATE) {
               if (sortCriteria == 2) {
                  sortByString = "date_modified:numberincreasing";
               } else {
                  sortByString = "date_modified:numberdecreasing";
               }
            } else if (sortBy == SORT_BY_RELEVANCE) {
               sortByString = "Relevance";
            }

            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
               LOG.debug("AutonomyCMQuery.execute(): queryString: " + query);
            }

            // When only FieldText is set, "*" is sent as Text so the restriction comes from
            // FieldText alone.
            if (!queryEmpty) {
               command.paramSetString("Text", query);
            } else {
               command.paramSetString("Text", "*");
            }
            if (!fieldTextEmpty) {
               command.paramSetString("FieldText", fieldText);
            }

            command.paramSetString("PrintFields", generatePrintFields());
            command.paramSetString("DatabaseMatch", getCollectionNames());
            // totalResults later counts only the hits that come back, so it is bounded by what the
            // server returns for this limit.
            command.paramSetString("MaxResults", Integer.toString(engine.getMaxDocResults()));
            command.paramSetString("Sort", sortByString);

            command.paramSetString("Combine", "DREREFERENCE");
         }

         // These parameters and AnyLanguage are set in both native and built modes.
         command.paramSetString("MinTermLength", "1");
         command.paramSetString("OutputEncoding", "UTF8");

         if (engine.getSearchAnyLanguage()) {
            command.paramSetString("AnyLanguage", "true");
         }

         if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug(command.toString());
         }

         // The command is sent through the engine's client. The local aciClient was only used to
         // create the command object.
         aciObject results = engine.getSearchEngine().aciObjectExecute(command);

         // A null reply makes execute return null rather than an empty result set, so callers must
         // check for null.
         if (results == null) {
            if (LOG.willLogAtLevel(LogWrapper.WARNING)) {
               LOG.debug("Autonomy server return NULL on query execution. Engine's last error = " + engine.getSearchEngine().getLastError() + ". Increase the timeout and retry values in properties.txt.");
            }
            return null;
         }

         if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("AutonomyCMQuery.execute(): Number of hits = " + results.getTagValue("autn:numhits"));
            LOG.debug("results.toString(): " + results.toString());
         }

         List list = new ArrayList();

         // Hits are read only when the reply's last error is exactly this text. Otherwise the list
         // stays empty and totalResults is not updated.
         if ("No error.".equals(results.getLastError())) {
            // Walks the entries that follow the first hit and keeps only those whose node name is
            // autn:hit.
            aciObject entry = results.findFirstOccurrence("autn:hit");
            while (entry != null) {
               if ("autn:hit".equals(entry.paramGetString("ACIO NODE NAME"))) {
                  if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                     LOG.debug("AutonomyCMQuery.execute(): [Query Results]: " + entry.getTagValue("DRETITLE"));
                  }
                  list.add(entry);
               }
               entry = entry.aciObjectNextEntry();
            }

            totalResults = list.size();
            if (LOG.willLogAtLevel(LogWrapper.INFO)) {
               LOG.info("AutonomyCMQuery.execute(): list.size() = " + list.size());
            }
         } else {
            if (LOG.willLogAtLevel(LogWrapper.INFO)) {
               LOG.info("AutonomyCMQuery.execute(): " + results.getLastError());
            }
         }

         // An unset or non-positive page returns the whole list.
         if (pageOffset <= 0) {
            return new AutonomyCMResultSet(list, totalResults);
         }

         if (pageResultSize <= 0) {
            pageResultSize = PAGE_RESULT_SIZE;
         }

         // Example: page 3 of size 25 gives indexes 50 to 75. With 60 hits the end is clamped to
         // 60, which leaves 10 hits. Page 4 gives a start of 75, which the next step lowers to 60,
         // giving an empty page.
         int startPoint = (pageOffset - PAGE_OFFSET) * pageResultSize;
         int endPoint = pageOffset * pageResultSize;
         if (endPoint > list.size()) {
            endPoint = list.size();
         }
         // a page past the last hit yields an empty page
         if (startPoint > endPoint) {
            startPoint = endPoint;
         }
         if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("AutonomyCMQuery.execute(): startPoint=" + startPoint + " endPoint=" + endPoint + " pageOffset = " + pageOffset);
         }
         // subList is a view over list. totalResults still reports every hit, not just the page.
         return new AutonomyCMResultSet(list.subList(startPoint, endPoint), totalResults);
      }
   }

   public void setSortBy(int sortBy) {
      this.sortBy = sortBy;
   }

   /**
    * Only the title, date and relevance keys are accepted, matching the branches in execute.
    */
   public boolean supportsSortBy(int criteria) {
      if (criteria == SORT_BY_DATE || criteria == SORT_BY_RELEVANCE || criteria == SORT_BY_TITLE) {
         return true;
      }
      return false;
   }

   public void setSortOrder(int sortCriteria) {
      this.sortCriteria = sortCriteria;
   }

   public boolean supportsSortOrderControl() {
      return true;
   }

   public void addCollection(SearchCollection collection) throws SearchException {
      this.searchCollections.add(collection);
   }

   public void setLastModifiedDateRange(Date startDate, Date endDate) {
      this.startDate = startDate;
      this.endDate = endDate;
   }

   /**
    * Only the start bound changes; an end bound set earlier by setLastModifiedDateRange stays in
    * place.
    */
   public void setLastModifiedDateSince(Date date) {
      this.startDate = date;
   }

   public void setSearchContext(SearchContext context) {
      this.context = context;
   }

   public boolean supportsIndexedDateRange() {
      return true;
   }

   public void setIndexedDateRange(Date startDate, Date endDate) {
      this.startIndexedDate = startDate;
      this.endIndexedDate = endDate;
   }

   /**
    * A term is valid when it is non-empty and Constants.hasLegibleChars accepts it.
    */
   public boolean isSearchTermValid(String term) {
      if (StringUtils.isEmpty(term)) {
         return false;
      }
      if (!Constants.hasLegibleChars(term)) {
         return false;
      }

      return true;
   }

   public void setProtocols(int protocolDepth, int modifiers) throws IndexingException {
      protocol = protocolDepth;
      modifier = modifiers;
   }

   public boolean canSearchProtocol() {
      return false;
   }

   /**
    * Sorts the pairs by operator into AND, NOT and OR groups, then joins the groups in that order;
    * pairs with any other operator are dropped. Each term is value:name. Example: required x,
    * excluded y, optional c and d give ("x":A)+AND+(+NOT+("y":B))+AND+("c":C+OR+"d":D).
    */
   private String generateQueryFromQueryFields(List queryFields) {
      StringBuffer ssQueryPart = new StringBuffer();

      StringBuffer andQueryBuffer = new StringBuffer();
      StringBuffer orQueryBuffer = new StringBuffer();
      StringBuffer notQueryBuffer = new StringBuffer();

      int andCount = 0;
      int notCount = 0;
      int orCount = 0;

      for (int x = 0; x < queryFields.size(); x++) {
         Pair pair = (Pair) queryFields.get(x);
         String name = pair.getName();

         // these filters always go into the field text
         if ("filter.indexID".equals(name) || "filter.system".equals(name) || "filter.subsystem".equals(name)) {
            continue;
         }

         // Native values are inserted as given; all others are escaped and wrapped in double
         // quotes.
         String value = (pair.isNative() ? pair.getNativeValue() : pair.getDoubleQuotedValue());
         int operator = pair.getOperator();

         if (operator == MODIFIER_REQUIRED) {
            if (andQueryBuffer.length() > 0) {
               andQueryBuffer.append(AND);
            }
            andQueryBuffer.append(value).append(":").append(name);
            andCount++;
         }

         if (operator == MODIFIER_EXCLUDED) {
            // Each excluded term gets its own NOT prefix, so two give +NOT+(...)+NOT+(...) inside
            // one group.
            notQueryBuffer.append(NOT);
            notQueryBuffer.append('(').append(value).append(":").append(name).append(')');
            notCount++;
         }

         if (operator == MODIFIER_OPTIONAL) {
            if (orQueryBuffer.length() > 0) {
               orQueryBuffer.append(OR);
            }
            orQueryBuffer.append(value).append(":").append(name);
            orCount++;
         }
      }

      if (andCount > 0) {
         ssQueryPart.append("(");
         ssQueryPart.append(andQueryBuffer);
         ssQueryPart.append(")");
      }

      if (notCount > 0) {
         if (andCount > 0) {
            ssQueryPart.append(AND);
         }
         ssQueryPart.append("(");
         ssQueryPart.append(notQueryBuffer);
         ssQueryPart.append(")");
      }

      // A single optional term is not wrapped in parentheses; two or more are.
      if (orCount == 1) {
         if (andCount + notCount > 0) {
            ssQueryPart.append(AND);
         }
         ssQueryPart.append(orQueryBuffer);
      } else if (orCount > 1) {
         if (andCount + notCount > 0) {
            ssQueryPart.append(AND);
         }
         ssQueryPart.append("(");
         ssQueryPart.append(orQueryBuffer);
         ssQueryPart.append(")");
      }

      return ssQueryPart.toString();
   }

   private String generateQuery() {
      StringBuffer queryString = new StringBuffer();

      // Filters go here only when the engine does not route all of them to FieldText. Fields are
      // always added.
      if (filters.size() > 0 && !engine.getFieldTextIncludeAllFilters()) {
         queryString.append(generateQueryFromQueryFields(filters));
      }

      if (fields.size() > 0) {
         if (queryString.length() > 0) {
            queryString.append(AND);
         }
         queryString.append(generateQueryFromQueryFields(fields));
      }

      return queryString.toString();
   }

   /**
    * Joins up to four parts with AND: the path wildcard, the modified-date range, the indexed-date
    * range and the filters meant for FieldText. Any part that is not set is left out, and all
    * empty gives an empty string.
    */
   private String generateFieldText() {
      StringBuffer fieldText = new StringBuffer();

      if (!StringUtils.isEmpty(path)) {
         // Matches anything under the path prefix. When not recursive, it excludes names with
         // another slash after the prefix, so for /a/b the entry /a/b/c is kept and /a/b/c/d is
         // dropped.
         fieldText.append("WILD{").append(path).append("*}:*/FILTER.PATH");
         if (!isRecursive) {
            fieldText.append("+AND+NOT+WILD{").append(path).append("*/*}:*/FILTER.PATH");
         }
      }

      if (startDate != null || endDate != null) {
         if (fieldText.length() > 0) {
            fieldText.append(AND);
         }
         // Bounds are seconds since the epoch followed by 'e'. A missing start is written as 0 and
         // a missing end as '.'. Example: a start of 1,000,000,000,000 ms with no end gives
         // RANGE{1000000000e,.}.
         fieldText.append("RANGE{");
         if (startDate != null) {
            fieldText.append(startDate.getTime() / 1000).append('e');
         } else {
            fieldText.append('0');
         }
         fieldText.append(',');
         if (endDate != null) {
            fieldText.append(endDate.getTime() / 1000).append('e');
         } else {
            fieldText.append('.');
         }
         fieldText.append("}:*/").append("date_modified");

         if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("AutonomyCMQuery startDate = " + startDate + " endDate = " + endDate);
         }
      }

      if (startIndexedDate != null || endIndexedDate != null) {
         if (fieldText.length() > 0) {
            fieldText.append(AND);
         }
         fieldText.append("RANGE{");
         if (startIndexedDate != null) {
            fieldText.append(startIndexedDate.getTime() / 1000).append('e');
         } else {
            fieldText.append('0');
         }
         fieldText.append(',');
         if (endIndexedDate != null) {
            fieldText.append(endIndexedDate.getTime() / 1000).append('e');
         } else {
            fieldText.append('.');
         }
         fieldText.append("}:*/").append("DREDATE");
      }

      for (int x = 0; x < filters.size(); x++) {
         Pair pair = (Pair) filters.get(x);
         String name = pair.getName();
         // Required filters are joined with AND and optional ones with OR, but only after existing
         // text. An excluded filter always gets NOT, even at the start. Other operator values get
         // no separator.
         if (engine.getFieldTextIncludeAllFilters() || "filter.indexID".equals(name) || "filter.system".equals(name) || "filter.subsystem".equals(name)) {
            int operator = pair.getOperator();

            if (operator == MODIFIER_REQUIRED && fieldText.length() > 0) {
               fieldText.append(AND);
            } else if (operator == MODIFIER_OPTIONAL && fieldText.length() > 0) {
               fieldText.append(OR);
            } else if (operator == MODIFIER_EXCLUDED) {
               fieldText.append(NOT);
            }

            if (pair.isNative()) {
               fieldText.append('(').append(pair.getNativeValue()).append(":*/").append(name).append(')');
            } else {
               // Non-native values become MATCH{value}, with commas escaped by
               // escapeForBracedString.
               fieldText.append("(MATCH").append(pair.getBracedValue()).append(":*/").append(name).append(')');
            }
         }
      }

      return fieldText.toString();
   }

   /**
    * Joins the chosen property names with commas. A null collection gives "*"; an empty one gives
    * an empty string.
    */
   private String generatePrintFields() {
      Collection fields = null;

      if (useExtractionFields) {
         fields = engine.getExtractionProperties();
      } else {
         fields = engine.getSearchProperties();
      }

      if (fields == null) {
         return "*";
      }

      StringBuffer fieldSet = new StringBuffer();

      int index = 0;
      Iterator iterator = fields.iterator();
      while (iterator.hasNext()) {
         if (index > 0) {
            fieldSet.append(',');
         }
         fieldSet.append(iterator.next());
         index++;
      }

      return fieldSet.toString();
   }

   public boolean supportsNativeQuery() {
      return true;
   }

   /**
    * Replaces any earlier native query.
    */
   public void addNativeQuery(String query) {
      this.nativeQuery = query;
   }

   /**
    * Splits on '&' and cuts each piece at its first '='. Keys are uppercased, and a later
    * duplicate key overwrites an earlier one. Pieces without '=' or with an empty key are ignored.
    * Example: "text=cat&Print=all" gives TEXT=cat and PRINT=all.
    */
   private HashMap buildParamMap(String nativeQuery) {
      HashMap map = new HashMap();

      if (!StringUtils.isEmpty(nativeQuery)) {
         StringTokenizer pairTokenizer = new StringTokenizer(nativeQuery, "&");

         String pair = "";
         int thePos = -1;
         String key = "";

         while (pairTokenizer.hasMoreTokens()) {
            pair = pairTokenizer.nextToken();
            if (!StringUtils.isEmpty(pair)) {
               thePos = pair.indexOf("=");
               if (thePos != -1) {
                  key = pair.substring(0, thePos);
                  if (!StringUtils.isEmpty(key)) {
                     // DELETE and ACTION keys are dropped whatever their case.
                     if (!key.equalsIgnoreCase("DELETE") && !key.equalsIgnoreCase("ACTION")) {
                        map.put(key.toUpperCase(), pair.substring(thePos + 1));
                     }
                  }
               }
            }
         }

         // no key=value pairs: treat the whole query as search text
         if (map.isEmpty()) {
            // This also happens when every key was dropped, so "delete=x" alone becomes
            // TEXT=delete=x.
            map.put("TEXT", nativeQuery);
         }

         // A supplied PRINTFIELDS gets DREREFERENCE appended if it lacks it, and is stored
         // uppercased in that case. If DREREFERENCE is already present, the caller's original text
         // is kept.
         String printFields = (String) map.get("PRINTFIELDS");
         thePos = -1;
         if (printFields != null) {
            printFields = printFields.toUpperCase();
            thePos = printFields.indexOf("DREREFERENCE");
            if (thePos == -1) {
               printFields = new StringBuffer().append(printFields).append(",").append("DREREFERENCE").toString();
               map.put("PRINTFIELDS", printFields);
            }
         }

         // Default print fields are added only when the caller gave neither PRINT nor PRINTFIELDS.
         if (map.get("PRINT") == null && printFields == null) {
            map.put("PRINTFIELDS", generatePrintFields());
         }

         if (map.get("DATABASEMATCH") == null) {
            map.put("DATABASEMATCH", getCollectionNames());
         }

         if (map.get("COMBINE") == null) {
            map.put("COMBINE", "DREREFERENCE");
         }
      }

      return map;
   }

   /**
    * Names are joined with '+'; an empty list gives an empty string.
    */
   private String getCollectionNames() {
      StringBuffer collections = new StringBuffer();

      for (int i = 0; i < searchCollections.size(); i++) {
         if (i > 0) {
            collections.append("+");
         }
         collections.append((((SearchCollection) searchCollections.get(i)).getName()));
      }

      return collections.toString();
   }

   public void setPath(String path, boolean includeSubfolders) {
      this.path = ContentUtils.normalizePath(path, false);
      this.isRecursive = includeSubfolders;
      nativeQuery = null;
   }

   /**
    * A filter with an empty name or a null value is logged and ignored, and the native query is
    * left as it was.
    */
   public void setFilter(String filterName, Object filterValue, int operator) {
      if (StringUtils.isEmpty(filterName) || filterValue == null) {
         if (LOG.willLogAtLevel(LogWrapper.WARNING)) {
            LOG.warning("Can not add empty field for " + filterName + ", " + filterValue + ", " + operator);
         }
      } else {
         filters.add(new Pair(filterName, filterValue, operator));
         nativeQuery = null;
      }
   }

   public void addField(String name, Object fieldValue, int operator) {
      if (StringUtils.isEmpty(name) || fieldValue == null) {
         if (LOG.willLogAtLevel(LogWrapper.WARNING)) {
            LOG.warning("Can not add empty field for " + name + ", " + fieldValue + ", " + operator);
         }
      } else {
         // Only these exact lowercase names are mapped to index field names; any other name is
         // stored unchanged.
         if ("body".equals(name)) {
            name = "DREContent";
         } else if ("title".equals(name)) {
            name = "DRETitle";
         } else if ("summary".equals(name)) {
            name = "description";
         }

         fields.add(new Pair(name, fieldValue, operator));
         nativeQuery = null;
      }
   }

   public void useExtractionFields(boolean extractionAttributes) {
      this.useExtractionFields = extractionAttributes;
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * One name, value and operator entry. The value is turned into a string when the Pair is built,
    * and the name may mark it as native.
    */
   private class Pair {
      private boolean nativeFlag = false;
      private String name = "";
      private String value = "";
      private int operator = 0;

      public Pair(String name, Object value, int operator) {
         this.name = name;
         // names with this prefix carry a value passed through unquoted
         if (this.name.startsWith("XNATIVE.")) {
            this.nativeFlag = true;
            // Example: XNATIVE.title is stored as title with the native flag set.
            this.name = this.name.substring("XNATIVE.".length(), this.name.length());
         }
         if (value != null) {
            // Dates are stored as whole seconds since the epoch; any other value is stored as its
            // trimmed string form.
            if (value instanceof Date) {
               this.value = String.valueOf(((Date) value).getTime() / 1000);
            } else {
               this.value = String.valueOf(value).trim();
            }
         }
         this.operator = operator;
      }

      public boolean isNative() {
         return nativeFlag;
      }

      public String getName() {
         return name;
      }

      public String getNativeValue() {
         return value;
      }

      public String getDoubleQuotedValue() {
         String target = escapeForDoubleQuotedString(value);
         // This one permissions value gets a trailing '*' inside the quotes, giving "epi
         // usergroup*".
         if ("filter.permissions".equals(name) && "epi usergroup".equals(target)) {
            target = new StringBuffer().append(target).append('*').toString();
         }
         return new StringBuffer().append("\"").append(target).append("\"").toString();
      }

      public String getBracedValue() {
         return new StringBuffer().append("{").append(escapeForBracedString(value)).append("}").toString();
      }

      public int getOperator() {
         return operator;
      }

      // backslash-escapes quotes, commas and semicolons; colons become spaces
      String escapeForDoubleQuotedString(String phrase) {
         StringBuffer result = new StringBuffer(phrase);

         // After a backslash is inserted, i is advanced past the original character so it is not
         // escaped twice. Example: a"b becomes a\"b, and a:b becomes a b.
         for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == '"' || result.charAt(i) == ',' || result.charAt(i) == ';') {
               result.insert(i, '\\');
               i++;
            } else if (result.charAt(i) == ':') {
               result.deleteCharAt(i);
               result.insert(i, ' ');
            }
         }

         return result.toString();
      }

      /**
       * Only commas get a backslash; all other characters pass through unchanged.
       */
      String escapeForBracedString(String phrase) {
         StringBuffer result = new StringBuffer(phrase);

         for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == ',') {
               result.insert(i, '\\');
               i++;
            }
         }

         return result.toString();
      }
   }

}
