/*
 * Wraps a list of hit entries as a forward-only cursor. The offset starts before the first entry,
 * and each next call advances it and builds an AutonomyCMDocument from the entry it reaches.
 * getResultCount is the size of the wrapped list, which may be one page, while getTotalResults
 * returns the count passed in by the query.
 */
package com.ixrotia.indexing.autonomy;

import com.autonomy.client.aciObject;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;
import com.garderen.portal.log.LogWrapper;

import java.util.List;

public class AutonomyCMResultSet implements SearchResultSet {
   static Class autonomyCMResultSetClass;

   private LogWrapper LOG = new LogWrapper(autonomyCMResultSetClass == null ? (autonomyCMResultSetClass = classForName("com.ixrotia.indexing.autonomy.AutonomyCMResultSet")) : autonomyCMResultSetClass, "com.ixrotia.indexing.autonomy");

   /**
    * -1 means no entry has been returned yet.
    */
   private int offset = -1;
   private int total;

   private List results;

   AutonomyCMResultSet(List resultList, int totalResults) {
      this.results = resultList;
      this.total = totalResults;

      if (LOG.willLogAtLevel(LogWrapper.INFO)) {
         LOG.info("AutonomyCMResultSet: TotalResults = " + total);
      }
   }

   public int getResultCount() {
      return this.results.size();
   }

   public int getTotalResults() {
      return total;
   }

   public boolean hasMoreResults() {
      int size = this.results.size();
      // An empty list never has more results; otherwise an entry remains while offset + 1 is below
      // the size.
      return size > 0 && (offset + 1) < size;
   }

   public SearchResult next() throws IndexingException {
      if (!hasMoreResults()) {
         throw new IndexingException("no next document in the result set");
      }
      offset++;
      return new AutonomyCMDocument((aciObject)(results.get(offset)));
   }

   /**
    * The skip is added before next runs, so next(0) behaves like next(). From the start, next(2)
    * returns index 2. The added skip stays in offset even when next throws.
    */
   public SearchResult next(int skip) throws IndexingException {
      offset += skip;
      return next();
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
