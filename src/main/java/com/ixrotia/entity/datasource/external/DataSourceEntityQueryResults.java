package com.ixrotia.entity.datasource.external;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryResults;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Performs queries on an external data source and retrieves results into an iterator.
 * It uses optimized paged queries if the data source supports paged queries.
 * If the data source just supports simple unlimited queries, then it does the best
 * it can to simulate paged query results.
 */
public class DataSourceEntityQueryResults implements EntityQueryResults {

	/** Logger */
	private static final LogWrapper LOG = new LogWrapper(DataSourceEntityQueryResults.class,
			"com.ixrotia.entity.datasource.external");

	/** Log level at which debug messages are written */
	private static final int LOG_LEVEL_DEBUG = 5;

	/** The maximum number of entities to retrieve at a time in order to stay within recommended memory use */
	private static final int MAX_BLOCK_SIZE = 750;

	/** The number of query results pages to retrieve at a time */
	private static final int NUMBER_OF_PAGES = 3;

	/** The query that was run resulting in these results */
	private DataSourceEntityQuery queryRan;

	/** The filters to be used in list generation */
	private LinkedList filters;

	/** The size of the filters list */
	private int filtersSize;

	/** The entity results to iterate through from an external data source */
	private Iterator resultsBlock;

	/** Indicates whether or not there is another results block available */
	private boolean hasNextBlock = true;

	/** The optimum results block size */
	private int resultsBlockSize;

	/** The current block number */
	private int blockNumber = 0;

	/** The first entity in the next results block */
	private Entity firstEntityOfNextBlock;

	/**
	 * Creates a new <code>DataSourceEntityQueryResults</code>.  Accepts the
	 * EntityQueryResults parameter as a fallback method of return results
	 * if a data source doesnt provide any methods themselves to return qualified
	 * results and intersect them.
	 *
	 * @param queryRan the query that was run resulting in these results
	 * @param queryResults the complete set of raw unpaged results
	 */
	public DataSourceEntityQueryResults(DataSourceEntityQuery queryRan, EntityQueryResults queryResults) {
		this(queryRan, queryResults, new LinkedList());
	}

	/**
	 * Creates a new <code>DataSourceEntityQueryResults</code>.  Accepts the
	 * EntityQueryResults parameter as a fallback method of return results
	 * if a data source doesnt provide any methods themselves to return qualified
	 * results and intersect them.
	 *
	 * @param queryRan the query that was run resulting in these results
	 * @param queryResults the complete set of raw unpaged results
	 * @param listGenerationFilters the filters used by list generation to filter results
	 */
	public DataSourceEntityQueryResults(
		DataSourceEntityQuery queryRan,
		EntityQueryResults queryResults,
		List listGenerationFilters) {

		// dont allow null queryResults
		if (queryResults == null) {
			// Both arguments are checked before any field is set, so a failed construction runs no
			// query work.
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("DataSourceEntityQueryResults(): queryResults parameter is null.");

			throw new NullPointerException(exceptionMessage.toString());
		// dont allow null queryRan
		} else if (queryRan == null) {
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("DataSourceEntityQueryResults(): queryRan parameter is null.");

			throw new NullPointerException(exceptionMessage.toString());
		}

		// log message when the results are already paged over - should never happen
		if (queryResults instanceof DataSourceEntityQueryResults) {
			LOG.warning("DataSourceEntityQueryResults(): we have already paged over the results");
		}

		this.queryRan = queryRan;
		// The filters are copied, so later changes to the caller's list have no effect. A null
		// list throws NullPointerException. filtersSize stays valid because the copy is never
		// modified.
		this.filters = new LinkedList(listGenerationFilters);
		this.filtersSize = filters.size();

		// determine size of each page multiplied by the number of pages
		int blockSize = NUMBER_OF_PAGES * queryRan.getResultsFormatter().getPageSize();

		// get maximum query results size
		int maxBlockSize = queryRan.getResultsFormatter().getMaxResultsSize();

		// if a maximum query results size was specified
		if (queryRan.getResultsFormatter().getMaxResultsSize() > 0) {
			// choose recommended block size or max results size whichever is smaller
			blockSize = Math.min(blockSize, maxBlockSize);
		} else {
			blockSize = Math.min(blockSize, MAX_BLOCK_SIZE);
		}
		// Example: page size 20 gives 3 × 20 = 60. A max results size of 50 lowers that to 50.
		// Page size 300 with no max gives 900, capped to 750.
		resultsBlockSize = blockSize;

		// performance logging
		long start = 0, elapsed = 0;
		if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
			start = System.currentTimeMillis();

			StringBuffer msg = new StringBuffer();
			msg.append("DataSourceEntityQueryResults(): block size is ");
			msg.append(resultsBlockSize);

			LOG.debug(msg.toString());
		}

		// extract next block and close result set
		resultsBlock = extractNextBlockAndClose(queryResults).iterator();

		// performance logging
		if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
			elapsed = System.currentTimeMillis() - start;

			StringBuffer msg = new StringBuffer();
			msg.append("DataSourceEntityQueryResults(): done extracting ");
			msg.append(resultsBlockSize);
			msg.append(" entities, took ");
			msg.append(elapsed);
			msg.append(" ms");

			LOG.debug(msg.toString());
		}
	}

	/**
	 * Filters an entity based on the list generation filters.  The entity passes
	 * if any of the filters accepts it.
	 *
	 * @param entity the entity to check if it passes filtering criteria 
	 * @return true if the entity passes the filtering criteria; false otherwise
	 */
	private boolean passFilters(Entity entity) {
		// optimize case of having no filters to check against
		if (filtersSize == 0) {
			return true;
		}

		// iterate over filters and check if entity passes any of them
		boolean accept = false;
		Iterator filtersIterator = filters.iterator();
		// An entity passes if any filter accepts it, and checking stops at the first acceptance.
		while (filtersIterator.hasNext() && !accept) {

			// get next filter
			Filter nextFilter = (Filter)filtersIterator.next();

			// test entity against filter
			accept = nextFilter.accept(entity);
		}

		return accept;
	}

	/**
	 * Fetches the next block of results from the data source, executes any filters on it, and closes the original set.
	 * 
	 * @param queryResults the results to extract the next block from and close
	 * @return the next block of query results
	 */
	private List extractNextBlockAndClose(EntityQueryResults queryResults) {
		// if performance logging is enabled, record entry time
		long start = 0;
		if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
			start = System.currentTimeMillis();
		}

		// get next block
		List resultsBlock = new LinkedList();

		// determine next block if data source does not support paged queries
		if (!queryRan.supportPagedQueries()) {
			// An unpaged source reruns the whole query from the start, so rows up to the held
			// entity must be skipped again. A paged source is expected to begin at that entity
			// already.
			fastForwardToNextBlock(resultsBlock, queryResults);
		}
		// extract next block
		Entity entityToAdd = null;
		String uid = null;
		// When fastForwardToNextBlock has already seeded the block with the held entity, count
		// starts at 1. The seed therefore counts toward resultsBlockSize.
		int count = resultsBlock.size();
		// After every skip or add, entityToAdd is reset to null. It is non-null after the loop
		// only when the break fired, and that tells a full block apart from an exhausted result
		// set.
		while (queryResults.hasNext()) {

			// get next entity
			entityToAdd = (Entity)queryResults.next();

			uid = entityToAdd.getUID();

			// skip entity if does not meet filter criteria
			if (!passFilters(entityToAdd)) {
				StringBuffer msg = new StringBuffer();

				if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
					msg.append("DataSourceEntityQueryResults.extractNextBlockAndClose(): skipping entity with uid ");
					msg.append(uid);
					msg.append(", does not meet filtering criteria ");
					msg.append(", count = ");
					msg.append(count);
				}

				// set entity to add to null
				entityToAdd = null;
			} else {
				// increment count of results returned
				count++;

				// log when entity processed
				StringBuffer msg = new StringBuffer();
				if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
					msg.append("DataSourceEntityQueryResults.extractNextBlockAndClose(): processing entity with uid ");
					msg.append(uid);
					msg.append(", count = ");
					msg.append(count);
				}

				// break when end of block reached
				if (count > resultsBlockSize) {
					msg.append(", end of block reached.");
					break;
				}

				// add entity to results block
				resultsBlock.add(entityToAdd);

				// set entity to add to null
				entityToAdd = null;

				// debug message when entity added
				msg.append(", adding to results block.");
				if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
					LOG.debug(msg.toString());
				}
			}
		}

		// close the result set
		queryResults.close();

		// set first entity in next block and log completion message
		if (entityToAdd != null) {
			// set next entity to beginning of next results block
			firstEntityOfNextBlock = entityToAdd;

			// debug message when next results block entity set
			if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
				StringBuffer msg = new StringBuffer();
				msg.append("DataSourceEntityQueryResults.extractNextBlockAndClose(): setting entity with uid ");
				msg.append(uid);
				msg.append(" as first entity of next block.");
				LOG.debug(msg.toString());
			}
		} else {
			// when reached end of result set, no more results to process
			hasNextBlock = false;
		}
		// increase block amount stat if added to a block
		if (resultsBlock.size() > 0) blockNumber++;

		// if performance logging is enabled, record exit time
		if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
			long elapsed = System.currentTimeMillis() - start;

			StringBuffer msg = new StringBuffer();
			msg.append("DataSourceEntityQueryResults.extractNextBlockAndClose(): extracted ");
			msg.append(resultsBlock.size());
			msg.append(" entities, block ");
			msg.append(blockNumber);
			msg.append(", took ");
			msg.append(elapsed);
			msg.append(" ms");
			LOG.debug(msg.toString());
		}

		// return processed block
		return resultsBlock;
	}

	/**
	 * Fast forwards through the results to the next block.
	 *
	 * @param resultsBlock the list to add the first entity to
	 * @param queryResults the results to fast forward through
	 */
	private void fastForwardToNextBlock(List resultsBlock, EntityQueryResults queryResults) {

		// if not the first block, fast forward through result set
		if (firstEntityOfNextBlock != null) {

			// if performance logging is enabled, record entry time
			long start = 0;
			if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
				start = System.currentTimeMillis();
			}

			// add first entity from block to next block
			Entity nextEntity = null;
			int count = 0;

			// move to correct place in list
			while (queryResults.hasNext()) {

				// get next entity
				nextEntity = (Entity)queryResults.next();

				// add entity to next block and exit loop when first entity found
				if (nextEntity.equals(firstEntityOfNextBlock)) {

					// Matching uses equals(). If the held entity no longer appears, the loop
					// consumes the whole result set, the block stays empty and iteration ends.
					resultsBlock.add(firstEntityOfNextBlock);

					// debug message when first entity found
					if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
						StringBuffer msg = new StringBuffer();
						msg.append("DataSourceEntityQueryResults.fastForwardToNextBlock(): found entity with uid ");
						msg.append(firstEntityOfNextBlock.getUID());
						msg.append(", add to next block.");
						LOG.debug(msg.toString());
					}
					break;
				}

				// increment skip count
				count++;
			}

			// if performance logging is enabled, record exit time
			if (LOG.willLogAtLevel(LOG_LEVEL_DEBUG)) {
				long elapsed = System.currentTimeMillis() - start;

				StringBuffer msg = new StringBuffer();
				msg.append("DataSourceEntityQueryResults.fastForwardToNextBlock(): skipped ");
				msg.append(count);
				msg.append(" entities");
				msg.append(", took ");
				msg.append(elapsed);
				msg.append(" ms");

				LOG.debug(msg.toString());
			}
		}
	}

	/**
	 * Returns true if there are further elements in the iterator.
	 *
	 * @return true if there are further elements
	 */
	public boolean hasNext() {

		// if need to grab next results block, do so now
		if (!resultsBlock.hasNext() && hasNextBlock) {
			try {
				// run query again and skip rows to first entity of next block
				EntityQueryResults resultsFromRerun;

				// if paged queries are supported, run optimized query method
				if (queryRan.supportPagedQueries()) {
					// A paged source is given the held first entity and the block size. It must
					// return results starting at that entity.
					resultsFromRerun = queryRan.runQueryRawResultsImpl(firstEntityOfNextBlock, resultsBlockSize);
				}
				// otherwise just run raw results method
				else  {
					resultsFromRerun = queryRan.runQueryRawResultsImpl();
				}

				resultsBlock = extractNextBlockAndClose(resultsFromRerun).iterator();

			} catch (EntityPersistenceException exception) {
				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append("DataSourceEntityQueryResults.hasNext(): Failed to get next entity results block from data source.");

				// On failure, the error is logged and rethrown unchecked so the caller does not
				// mistake it for the end of results. hasNextBlock stays true, so a later call
				// retries the query.
				LOG.error(errorMessage.toString(), exception);
				throw new RuntimeException(errorMessage.toString(), exception);
			}
		}

		return resultsBlock.hasNext();
	}

	/**
	 * Returns the next element in the iterator.
	 *
	 * @return the next element in the iterator, or null if there are no more elements
	 */
	public Object next() throws NoSuchElementException {
		if (hasNext()) {
			// Past the end this returns null rather than throwing NoSuchElementException, so
			// callers must check hasNext() or test for null.
			return (Entity)resultsBlock.next();
		}

		return null;
	}

	/**
	 * Removes from the underlying collection the last element returned by the
	 * iterator (optional operation).
	 *
	 * @exception UnsupportedOperationException remove operation is not supported with this iterator
	 */
	public void remove() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the number of elements in this collection.
	 *
	 * @return the number of elements in this collection
	 * @exception UnsupportedOperationException getting size is not supported with this iterator
	 */
	public int size() throws UnsupportedOperationException {
		// The total is unknown, because only one block is held at a time and counting would
		// consume the rest.
		throw new UnsupportedOperationException();
	}

	/**
	 * Close the query results.
	 */
	public void close() {
		// NOOP since each extracted block closes its underlying results.
		// This method still needs to be implemented to fulfill interface contract.
	}
}
