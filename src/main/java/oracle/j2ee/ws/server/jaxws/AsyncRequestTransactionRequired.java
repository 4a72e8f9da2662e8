/*
 * Manages the two transactions around one asynchronous request: an optional main container
 * transaction, which is suspended before the web method runs, and an optional web-method
 * transaction, which is begun through the TransactionManager when the method is XA aware.
 * handleBeginningOfWebMethod must be called first, because it obtains the transaction manager and
 * sets up both transactions. The later handle methods commit or roll back the web-method
 * transaction and then resume the suspended main transaction. The mainTransactionStatus field
 * records where the main transaction ended up; isMainTransactionActive reports it, and
 * rollbackMainTrans checks it before marking the transaction rollback-only. Failures are logged
 * and rethrown as RuntimeException, or as WebMethodCommitException when a commit fails.
 */
package oracle.j2ee.ws.server.jaxws;

import java.util.logging.Level;

import javax.ejb.EJBContext;
import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;

public class AsyncRequestTransactionRequired implements AsyncRequestTransaction {

  /**
   * Tracks the main transaction: STARTED when a container transaction encloses the call, SUSPENDED
   * after suspendMainTransaction, then RESUMED, ROLLEDBACK or COULD_NOT_RESUME after
   * resumeMainTrans; rollbackMainTrans can also move RESUMED to ROLLEDBACK.
   */
  private enum TransactionStatus {
    NOT_RUNNING, STARTED, SUSPENDED, COULD_NOT_RESUME, RESUMED, ROLLEDBACK, COMMITTED
  };

  /**
   * When isMDBRunningInCMT is true, a container transaction already encloses the call, so the
   * status starts as STARTED and the transaction will be suspended; otherwise it starts as
   * NOT_RUNNING and no suspension happens. The transaction manager is looked up lazily, not here.
   */
  public AsyncRequestTransactionRequired(EJBContext ctx,
      boolean isMDBRunningInCMT, String messageID) {
    context = ctx;
    transactionManager = null;
    suspendedTransaction = null;
    transactionForWebMethod = null;
    mainTransactionAlreadyActive = isMDBRunningInCMT;
    mainTransactionStatus = (isMDBRunningInCMT) ? TransactionStatus.STARTED
        : TransactionStatus.NOT_RUNNING;
    messageId = messageID;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleBeginningOfWebMethod(boolean)
   */
  public void handleBeginningOfWebMethod(boolean webMethodXAAware) {
    try {
      transactionManager = getTransactionManager();
      // Zero keeps the manager's default timeout, so setTransactionTimeout only takes effect if it
      // is called before this method.
      if (timeoutInSecs != 0) {
        transactionManager.setTransactionTimeout(timeoutInSecs);
      }
    } catch (Exception e) {
      throw new RuntimeException(JAXWSMessages.getString("OWS-50088",
          new Object[] { messageId }), e);
    }
    // Suspending first detaches the container transaction from the thread, so begin() can start an
    // independent transaction instead of failing as a nested one.
    try {
      // suspend main transaction
      suspendMainTransaction();

      // start a web method transaction
      if (webMethodXAAware) {
        transactionManager.begin();
        // Later methods treat a null value here as meaning there is no web-method transaction to
        // commit or roll back.
        transactionForWebMethod = transactionManager.getTransaction();
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
          JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString(
              "OWS-50089", new Object[] { messageId }));
        }
      }
    } catch (Exception e) {
      String msg = JAXWSMessages.getString("OWS-50090",
          new Object[] { messageId });
      JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
      throw new RuntimeException(msg, e);
    }
  }

  /**
   * Does nothing when no main transaction exists; the handle kept in suspendedTransaction is what
   * resumeMainTrans later resumes.
   */
  private void suspendMainTransaction() {
    if (mainTransactionAlreadyActive) {
      transactionManager = getTransactionManager();
      try {
        suspendedTransaction = transactionManager.suspend();
        mainTransactionStatus = TransactionStatus.SUSPENDED;
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
          JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50091",
              new Object[] { messageId }));
        }
      } catch (SystemException e) {
        String msg = JAXWSMessages.getString("OWS-50092",
            new Object[] { messageId });
        JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
        throw new RuntimeException(msg, e);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleSOAPFaultInWebMethod()
   */
  public void handleSOAPFaultInWebMethod() {
    handleRollbackIfSetInWebMethod();
  }

  /**
   * A transaction marked rollback-only cannot commit, so it is rolled back here and the main
   * transaction is resumed; any other status leaves the transaction for
   * handleCompletionOfMessageProcessing to commit.
   */
  private void handleRollbackIfSetInWebMethod() {
    if (transactionForWebMethod == null)
      return;
    try {
      if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
        JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50173",
            new Object[] { messageId, "handleRollbackIfSetInWebMethod",
                transactionForWebMethod.getStatus() }));
      }
      if (transactionForWebMethod.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
        JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50093",
            new Object[] { messageId }));
        rollbackUserTransForWebMethod();
      }
    } catch (SystemException e) {
      String msg = JAXWSMessages.getString("OWS-50094",
          new Object[] { messageId });
      JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
      throw new RuntimeException(msg, e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleUnexpectedExceptionInWebMethod()
   */
  public void handleUnexpectedExceptionInWebMethod() {
    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50095",
        new Object[] { messageId }));
    rollbackUserTransForWebMethod();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleFailureInProcessingResponse()
   */
  public void handleFailureInProcessingResponse() {
    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50096",
        new Object[] { messageId }));
    rollbackUserTransForWebMethod();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleCompletionOfMessageProcessing()
   */
  public void handleCompletionOfMessageProcessing() {
    // commit user transaction
    try {
      if (transactionForWebMethod != null) {
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
          JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50097",
              new Object[] { messageId,
                  Integer.toString(transactionForWebMethod.getStatus()) }));
        }
      } else {
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
          JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50098",
              new Object[] { messageId }));
        }
      }
      // This also resumes the main transaction, even when no web-method transaction was started.
      commitUserTransForWebMethod();
      transactionForWebMethod = null;
    } catch (WebMethodCommitException ce) {
      // Rethrown as is, because commitUserTransForWebMethod has already logged it, so it skips the
      // extra logging and wrapping below.
      throw ce; // already have a message for this.
    } catch (Exception e) {
      logException(e);
      throw new RuntimeException(e);
    }
  }

  private void logException(Throwable e) {
    JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50042",
        new Object[] { messageId }), e);

  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleExceptionInMessageProcessing()
   */
  public void handleExceptionInMessageProcessing() {
    /*
     * rollback user transaction before rolling back the main transaction
     */
    rollbackUserTransForWebMethod();
    // This runs after the web-method rollback because that rollback resumes the main transaction,
    // and rollbackMainTrans only marks a transaction whose status is RESUMED.
    rollbackMainTrans();
  }

  /**
   * The manager comes from the platform adapter for this EJB context and is cached in the field; a
   * null result fails with a RuntimeException instead of causing a NullPointerException later.
   */
  private TransactionManager getTransactionManager() {
    if (transactionManager == null) {
      transactionManager = PlatformAdapterManager.getInstance().getManagementAdapter()
          .getTransactionManager(context);
      if (transactionManager == null)
    	  throw new RuntimeException(JAXWSMessages.getString("OWS-50100",
          new Object[] { messageId }));
    }
    return transactionManager;
  }

  /**
   * Does nothing when nothing is suspended, so a second call after suspendedTransaction is cleared
   * has no effect. A main transaction that has already rolled back is not resumed; its status is
   * only recorded as ROLLEDBACK.
   */
  private void resumeMainTrans() {
    if (suspendedTransaction != null) {
      try {

        try {
          if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
            JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString(
                "OWS-50174", new Object[] { messageId, "resumeMainTrans {",
                    suspendedTransaction.getStatus() }));
          }

          if (suspendedTransaction.getStatus() != Status.STATUS_ROLLEDBACK) {
            transactionManager.resume(suspendedTransaction);
            mainTransactionStatus = TransactionStatus.RESUMED;
          } else {
            mainTransactionStatus = TransactionStatus.ROLLEDBACK;
          }
        } catch (InvalidTransactionException ite) {
          // An invalid transaction is logged but not rethrown, unlike the general case below, so
          // processing continues with COULD_NOT_RESUME, and rollbackMainTrans will then leave the
          // transaction alone.
          mainTransactionStatus = TransactionStatus.COULD_NOT_RESUME;
          String msg = JAXWSMessages.getString("OWS-50102",
              new Object[] { messageId });
          JAXWSLoggingUtil.log(Level.SEVERE, msg, ite);
        } catch (Exception e) {
          mainTransactionStatus = TransactionStatus.COULD_NOT_RESUME;
          String msg = JAXWSMessages.getString("OWS-50102",
              new Object[] { messageId });
          JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
          throw new RuntimeException(msg, e);
        }
      } finally {
        // The handle is cleared whatever the outcome, so the same transaction is never resumed
        // twice.
        suspendedTransaction = null;
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
          JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50174",
              new Object[] { messageId, "resumeMainTrans }",
                  mainTransactionStatus }));
          if (mainTransactionStatus == TransactionStatus.RESUMED)
            JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString(
                "OWS-50101", new Object[] { messageId }));
        }
      }
    }
  }

  /**
   * Rolls back the web-method transaction if there is one, then resumes the main transaction
   * either way. The field is cleared in finally, so a repeated call skips the rollback.
   */
  private void rollbackUserTransForWebMethod() {
    // rollback user transaction
    if (this.transactionForWebMethod != null) {
      try {
        if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
          JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50173",
              new Object[] { messageId, "rollbackUserTransForWebMethod",
                  transactionForWebMethod.getStatus() }));
        }
        // rollback() acts on the thread's current transaction, which is the web-method one,
        // because begin() associated it with the thread after the main transaction was suspended.
        transactionManager.rollback();
        JAXWSLoggingUtil.log(Level.SEVERE, JAXWSMessages.getString("OWS-50103",
            new Object[] { messageId }));
      } catch (SystemException e) {
        String msg = JAXWSMessages.getString("OWS-50104",
            new Object[] { messageId });
        JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
        throw new RuntimeException(msg, e);
      } finally {
        transactionForWebMethod = null;
      }
    }
    resumeMainTrans();
  }

  /**
   * A commit failure becomes a WebMethodCommitException, but the finally block still clears the
   * web-method transaction and resumes the main one.
   */
  private void commitUserTransForWebMethod() {
    if (transactionForWebMethod != null) {
      try {
        transactionManager.commit();
        try {
          JAXWSLoggingUtil.log(Level.INFO, JAXWSMessages.getString("OWS-50105",
              new Object[] { messageId }));
        } catch (Exception e) {

        }
      } catch (Exception e) {
        String msg = JAXWSMessages.getString("OWS-50106",
            new Object[] { messageId });
        JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
        throw new WebMethodCommitException(msg, e);
      } finally {
        transactionForWebMethod = null;
        // Errors from resuming are caught here so they cannot replace the commit outcome that is
        // already being returned or thrown.
        try {
          resumeMainTrans();
        } catch (Exception e) {
          // already logged inside resumeMainTrans
        }
      }
    } else {
      resumeMainTrans();
    }
  }

  /**
   * Only marks the transaction rollback-only and leaves the actual rollback to the container. It
   * acts only if a main transaction existed, was resumed, and has not already rolled back; with
   * status COULD_NOT_RESUME or SUSPENDED, nothing happens.
   */
  private void rollbackMainTrans() {
    try {
      if (mainTransactionAlreadyActive
          && mainTransactionStatus == TransactionStatus.RESUMED
          && transactionManager.getStatus() != Status.STATUS_ROLLEDBACK) {
        transactionManager.setRollbackOnly();
        mainTransactionStatus = TransactionStatus.ROLLEDBACK;
      }
    } catch (SystemException e) {
      String msg = JAXWSMessages.getString("OWS-50107",
          new Object[] { messageId });
      JAXWSLoggingUtil.log(Level.SEVERE, msg, e);
      throw new RuntimeException(msg, e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * handleNormalCompletionInWebMethod()
   */
  public void handleNormalCompletionInWebMethod() {
    handleRollbackIfSetInWebMethod();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * isUserTransactionActive()
   */
  public boolean isUserTransactionActive() {
    // Only STATUS_ACTIVE counts as active, so a transaction marked for rollback returns false, as
    // does a status lookup failure.
    if (this.transactionForWebMethod == null)
      return false;
    try {
      return (transactionForWebMethod.getStatus() == Status.STATUS_ACTIVE);
    } catch (SystemException e) {
      e.printStackTrace();
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.j2ee.ws.server.jaxws.AsyncRequestTransaction#
   * isMainTransactionActive()
   */
  public boolean isMainTransactionActive() {
    if (JAXWSLoggingUtil.getLogger().isLoggable(Level.FINE)) {
      JAXWSLoggingUtil.log(Level.FINE, JAXWSMessages.getString("OWS-50174",
          new Object[] { messageId, "isMainTransactionActive",
              mainTransactionStatus }));
    }
    // True for a main transaction that was never suspended (STARTED) or was suspended and then
    // resumed (RESUMED).
    return (mainTransactionStatus == TransactionStatus.STARTED
        || mainTransactionStatus == TransactionStatus.RESUMED);
  }

  private EJBContext context;

  private Transaction transactionForWebMethod;

  private TransactionManager transactionManager;

  private Transaction suspendedTransaction;

  private boolean mainTransactionAlreadyActive;

  private String messageId;

  TransactionStatus mainTransactionStatus;

  /**
   * Zero means the transaction manager's own timeout is not overridden.
   */
  private int timeoutInSecs = 0;

  public void setTransactionTimeout(int timeoutInSecs) {
    this.timeoutInSecs = timeoutInSecs;
  }
}
