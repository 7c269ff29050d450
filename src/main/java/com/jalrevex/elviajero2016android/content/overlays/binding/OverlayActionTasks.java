/*
 * Turns overlay action models into Runnables and runs them. createTaskForAction picks a task by
 * the action's type and builds group children recursively, so one call yields a whole task tree.
 * Cancellation travels up that tree as a CancellationException: a child throws it, and the nearest
 * enclosing group catches it and stops looping. Actions inside a group are built with forGroup
 * set, which makes target-executed actions wait for the target's done or cancel callback; that
 * wait is what lets sequences run in order and parallel rounds end together.
 */
package com.jalrevex.elviajero2016android.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.analytics.UrlDestination;
import com.jalrevex.elviajero2016android.content.overlays.IOverlayView;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.BaseOverlayAction;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding.Type;
import com.jalrevex.elviajero2016android.foliomodel.OpenLinkAction;
import com.jalrevex.elviajero2016android.foliomodel.OverlayAction;
import com.jalrevex.elviajero2016android.foliomodel.OverlayActionGroup;
import com.jalrevex.elviajero2016android.foliomodel.SleepOverlayAction;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;
import com.jalrevex.elviajero2016android.utils.FileUtils;
import com.jalrevex.elviajero2016android.utils.UriUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;
import com.google.common.base.MoreObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OverlayActionTasks {
	
	/**
	 * Top-level actions are built with forGroup false, so a lone target action does not block its
	 * caller. Returns null for unsupported actions.
	 */
	public static Runnable createTaskForAction(BaseOverlayAction action, 
									 IOverlayView sender, String overlayId, Type event,
									 OverlayBindingActionService bindingService) {
		return internalCreateTaskForAction(action, sender, overlayId, event, bindingService, false);
	}
	
	private static Runnable internalCreateTaskForAction(BaseOverlayAction action, 
			 IOverlayView sender, String overlayId, Type event,
			 OverlayBindingActionService bindingService, boolean forGroup) {
		Runnable task = null;
		// The instanceof checks run in this order and the first match wins.
		if (action instanceof OverlayActionGroup) {
			OverlayActionGroup group = (OverlayActionGroup) action;
			if (group.type == OverlayActionGroup.Type.PARALLEL) {
				// A parallel group with exactly one child is replaced by that child's own task,
				// keeping the caller's forGroup value; the group's loopCount is not carried over
				// to it.
				if (group.actions == null || group.actions.size() != 1) {
					task = new ParallelActionTask(group, sender, overlayId, event, bindingService);
				} else {
					task = internalCreateTaskForAction(group.actions.get(0), sender, overlayId, event, bindingService, forGroup);
				}
			} else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
				task = new SequenceActionTask(group, sender, overlayId, event, bindingService);
			}
		} else if (action instanceof SleepOverlayAction) {
			SleepOverlayAction sleep = (SleepOverlayAction) action;
			// A loopCount of zero or less counts as one pass; for example timeInMs 500 with
			// loopCount 3 sleeps 1500 ms in a single task.
			int times = sleep.loopCount > 0 ? sleep.loopCount : 1;
			task = new SleepActionTask(sleep.timeInMs * times);
		} else if (action instanceof OpenLinkAction) {
			task = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
		} else if (action instanceof OverlayAction) {
			task = new SimpleActionTask((OverlayAction) action, sender, event, bindingService, forGroup);
		}
		
		// An unknown action type, a group of neither type, or a null action ends here with null;
		// group constructors skip null children.
		if (task == null) {
			DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", 
						action != null ? action.getClass().getName() : "null");
		}
		
		return task;
	}
	
	/**
	 * Each round submits every child to the background executor and waits for them all, so run()
	 * returns when the last round's children finish.
	 */
	public static class ParallelActionTask implements Runnable {
		
		@Inject
		BackgroundExecutor _backgroundExecutor;
		
		private final OverlayActionGroup _group;
		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		
		/**
		 * Injection must happen first because runActions uses _backgroundExecutor. Children are
		 * built with forGroup true so each blocks its worker until its target finishes.
		 */
		ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService) {
			
			MainApplication.getApplication().getApplicationGraph().inject(this);
			
			_group = group;
			// A null action list gives a group with no children, which runs nothing.
			for (BaseOverlayAction action : MoreObjects.firstNonNull(_group.actions, Collections.<BaseOverlayAction>emptyList())) {
				Runnable task = OverlayActionTasks.internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
				if (task != null) {
					_tasks.add(task);
				}
			}
		}
		
		@Override
		public void run() {
			if (!_tasks.isEmpty()) {
				try {
					// A negative loopCount repeats until a child is canceled or the wait is
					// interrupted. Zero runs nothing, and n runs n rounds.
					if (_group.loopCount < 0) {
						while (true) {
							runActions();
						}
					} else {
						for (int times = _group.loopCount ; times > 0; times --) {
							runActions();
						}
					}
				} catch (CancellationException ce) {
					// Just stop executing tasks
				}
			}
			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
		}
		
		/**
		 * One round: a latch sized to the child count, one executor job per child, and a shared
		 * flag that worker threads set when a child cancels. Counting down in finally releases the
		 * latch however the child ends, so the wait cannot hang on a child that throws.
		 */
		private void runActions() throws CancellationException {
			final CountDownLatch finished = new CountDownLatch(_tasks.size());
			final AtomicBoolean canceled = new AtomicBoolean(false);
			for (final Runnable task : _tasks) {
				_backgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							task.run();
						} catch (CancellationException ce) {
							canceled.set(true);
						} finally {
							finished.countDown();
						}
					}
				});
			}
			// The round ends when all its children have; a canceled child ends the group.
			try {
				finished.await();
			} catch (InterruptedException e) {
				// Interruption is turned into a cancellation so run() stops looping instead of
				// starting another round.
				throw new CancellationException();
			}
			if (canceled.get()) {
				throw new CancellationException();
			}
		}
	}
	
	/**
	 * Runs its children one after another on the calling thread, with the same loopCount rules as
	 * ParallelActionTask: negative repeats until canceled, zero runs nothing, n runs n passes.
	 */
	private static class SequenceActionTask  implements Runnable {
		
		private final OverlayActionGroup _group;
		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		
		SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService) {
			_group = group;
			for (BaseOverlayAction action : MoreObjects.firstNonNull(_group.actions, Collections.<BaseOverlayAction>emptyList())) {
				Runnable task = OverlayActionTasks.internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
				if (task != null) {
					_tasks.add(task);
				}
			}
		}
		
		@Override
		public void run() {
			if (!_tasks.isEmpty()) {
				try {
					if (_group.loopCount < 0) {
						while (true) {
							runActions();
						}
					} else {
						for (int times = _group.loopCount ; times > 0; times --) {
							runActions();
						}
					}
				} catch (CancellationException ce) {
					// Just stop running tasks
				}
			}
			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
		}
		
		/**
		 * No catch here: a CancellationException from any child skips the remaining children and,
		 * through run(), every later pass.
		 */
		private void runActions() throws CancellationException {
			for (Runnable task : _tasks) {
				task.run();
			}
		}
	}
	
	/**
	 * Routes a link to in-folio navigation, an in-app viewer or an external handler, and records
	 * analytics. It sends no cancellation, so a group carries on past it.
	 */
	public static class OpenLinkActionTask  implements Runnable {
		
		@Inject
		NavigationController _navigationController;
		@Inject
		TrackerService _trackerService;
		@Inject
		ExternalIntentHandler _externalIntentHandler;
		@Inject
		FileUtils _fileUtils;
		@Inject
		FolioViewModel _folioViewModel;
		@Inject
		ThreadUtils _threadUtils;
		private final String _overlayId;
		private final Uri _uri;
		private final boolean _requestConfirmation;
		private final boolean _openInApp;
		
		OpenLinkActionTask(OpenLinkAction action, String overlayId) {
			// Injection must come before the URI rewrite below, which reads _folioViewModel and
			// _fileUtils.
			MainApplication.getApplication().getApplicationGraph().inject(this);
			
			if (action.uri != null && action.uri.getScheme() == null) {
				File root = _folioViewModel.getCurrentFolio().getRoot();
				File htmlResources = _fileUtils.appendPathToFile(root, "HTMLResources");
				_uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + htmlResources.getAbsolutePath()));
			} else {
				_uri = action.uri;
			}

			_openInApp = action.openInApp;
			_requestConfirmation = action.requestConfirmation;
			
			_overlayId = overlayId;
		}
		
		@Override
		public void run() {
			// Everything below runs through runOnUiThread because it shows dialogs and drives
			// navigation.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String scheme = _uri == null ? null : _uri.getScheme();
					if (scheme == null) {
						DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
					} else {
						// Schemes are matched case-insensitively; navto and goto go to their own
						// navigation handlers, and everything else is opened as a general URI.
						if (scheme.equalsIgnoreCase("navto")) {
							_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
							_navigationController.handleNavToUri(_uri);
						} else if (scheme.equalsIgnoreCase("goto")) {
							_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
							_navigationController.handleGoToUri(_uri);
						} else {
							_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
							// HTTP links are counted as clicks here, in the web viewer or the
							// device browser, before any confirmation. The count stands even if
							// the user declines.
							if (UriUtils.isHttpUri(_uri)) {
								_trackerService.trackURLClicks(_uri.toString(), _openInApp ? UrlDestination.IN_WEB_VIEWER : UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
							}
							// Confirmation applies only to links that leave the app; in-app links
							// open at once even when requestConfirmation is set. With no current
							// activity the link is not opened at all.
							if (!_openInApp && _requestConfirmation) {
								Activity currentActivity = MainApplication.getCurrentActivity();
								if (currentActivity != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
									builder.setTitle(R.string.open_link_title);
									builder.setMessage(R.string.open_link_message);
									builder.setPositiveButton(R.string.open_link_positive, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											openUri();
										}
									});
									// With a null listener the negative button only dismisses the
									// dialog, so declining opens nothing.
									builder.setNegativeButton(R.string.open_link_negative, null);
									
									builder.create().show();
								} else {
									DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
								}
							} else {
								openUri();
							}
						}
					}
				}
			});
		}
		
		/**
		 * Shared by the confirmed-dialog path and the direct path so both open the link the same
		 * way.
		 */
		private void openUri() {
			_navigationController.handleUri(_uri, _openInApp);
		}
	}
	
	/**
	 * Blocks the running thread for a fixed time; an interrupt during the sleep becomes a
	 * CancellationException, which ends the enclosing group.
	 */
	private static class SleepActionTask implements Runnable {
		
		private int _timeInMs;

		SleepActionTask(int timeInMs) {
			_timeInMs = timeInMs;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(_timeInMs);
			} catch (InterruptedException e) {
				throw new CancellationException();
			}
		}
		
	}
	
	/**
	 * Runs one action on a target overlay view, waiting for it to finish only when built inside a
	 * group.
	 */
	private static class SimpleActionTask implements Runnable {
		
		private final OverlayAction _action;
		private final IOverlayView _sender;
		private final Type _event;
		private final OverlayBindingActionService _bindingService;
		private final boolean _forGroup;
		
		SimpleActionTask(OverlayAction action, IOverlayView sender, Type event, OverlayBindingActionService bindingService, boolean forGroup) {
			_bindingService = bindingService;
			_action = action;
			_sender = sender;
			_forGroup = forGroup;
			_event = event;
		}

		@Override
		public void run() {
			IOverlayActionTarget target = resolveTarget();
			if (target != null) {
				invokeActionOnTarget(target);
			}
		}

		private void invokeActionOnTarget(IOverlayActionTarget target) {
			ActionTaskDelegate delegate;
			// Inside a group the blocking delegate holds this thread until the target calls done
			// or cancel; at top level the no-op delegate returns at once and the target's
			// callbacks are ignored.
			if (_forGroup) {
				delegate  = new BlockingDelegate();
			} else {
				delegate = new NonBlockingDelegate();
			}
			target.executeAction(_action, delegate, _event);
			delegate.await();
			// A target that calls cancel stops the enclosing group through this exception.
			if (delegate.isCanceled()) {
				throw new CancellationException();
			}
		}
		
		private IOverlayActionTarget resolveTarget() {
			// When the sender has an article and the action names a target, only that lookup is
			// used; if it finds no action target, nothing runs and the sender is not used instead.
			// The sender is its own target only when either value is missing.
			if (_sender.getArticle() != null && _action.target != null) {
				View overlay = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
				if (overlay instanceof IOverlayActionTarget) {
					return (IOverlayActionTarget) overlay;
				}
			} else if (_sender instanceof IOverlayActionTarget) {
				return (IOverlayActionTarget) _sender;
			}
			return null;
		}
	}
	
	/**
	 * Adds a wait and a cancel query to the callback passed to a target, so the task can block on
	 * it and then check the result.
	 */
	private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
		
		void await();
		boolean isCanceled();
	}
	
	/**
	 * All no-ops: await returns immediately and cancellation is never reported.
	 */
	private static final class NonBlockingDelegate implements ActionTaskDelegate {

		@Override
		public void done() {
			
		}

		@Override
		public void await() {
			
		}
		
		@Override
		public void cancel() {
			
		}

		@Override
		public boolean isCanceled() {
			return false;
		}
	}

	private static final class BlockingDelegate implements ActionTaskDelegate {
		
		/**
		 * Released once by done or cancel; later calls do nothing because the latch is already at
		 * zero.
		 */
		private final CountDownLatch _flag = new CountDownLatch(1);
		private volatile boolean _canceled = false;

		@Override
		public void done() {
			_flag.countDown();
		}

		@Override
		public void await() {
			try {
				_flag.await();
			} catch (InterruptedException e) {
				throw new CancellationException();
			}
		}
		
		@Override
		public void cancel() {
			// Setting the flag before releasing the latch, and reading it under the same lock,
			// means a waiter woken by cancel sees _canceled as true.
			synchronized (this) {
				_canceled = true;
				_flag.countDown();
			}
		}
		
		@Override
		public synchronized boolean isCanceled() {
			return _canceled;
		}
	}

}
