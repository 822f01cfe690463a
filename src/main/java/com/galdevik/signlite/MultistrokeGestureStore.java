package com.galdevik.signlite;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureStore;
import android.gesture.GestureStroke;
import android.gesture.Prediction;

import com.galdevik.signlite.data.GesturePredictionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

// Stores multi-stroke gestures, organized by stroke count
public class MultistrokeGestureStore {
	// The maximum number of strokes allowed per gesture
	public static final int MAX_STROKES = 8;
	// The maximum number of assignments of a gesture (e.g. letter, number) allowed
	public static final int MAX_ASSIGNMENTS = 3;
	// We set a generally low threshold of 1.2.
	// This defines the minimum match format between individual strokes.
	private static final double STROKE_RECOGNITION_THRESHOLD = 1.2;
	
	// Captures gesture library files
	private GestureLibrary mLibrary;
	// Multi-stroke gesture library organized by stroke count
	private GestureStore[] mStores;
	
	/**
	 * Loads the private file "gesturestore" and files each entry's first gesture into the store
	 * that matches its stroke count.
	 */
	public MultistrokeGestureStore(Context context) {
    	mLibrary = GestureLibraries.fromPrivateFile(context, "gesturestore");
    	
    	// Strokes are matched regardless of the order they were drawn in, both in the library and
    	// in every bucket.
    	mLibrary.setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		mLibrary.load();
	
		// One store per stroke count at index strokes - 1, so a 3-stroke gesture lives in
		// mStores[2].
		mStores = new GestureStore[MAX_STROKES];
	
		for(int i = 0; i < MAX_STROKES; i++) {
			mStores[i] = new GestureStore();
			mStores[i].setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		}
	
		Set<String> gestureEntries = mLibrary.getGestureEntries();
		Iterator<String> gestureIterator = gestureEntries.iterator();
		while(gestureIterator.hasNext()) {
			String gestureEntry = gestureIterator.next();
			// Only the first gesture of an entry is bucketed. Further gestures under the same name
			// stay in the library only.
			Gesture gesture = mLibrary.getGestures(gestureEntry).get(0);
			// Stroke count must be 1..MAX_STROKES, or the index falls outside mStores.
			mStores[gesture.getStrokesCount() - 1].addGesture(gestureEntry, gesture);
		}
    }
	
	/**
	 * Same loading as the Context constructor, but from the given file.
	 */
	public MultistrokeGestureStore(File file) {
    	mLibrary = GestureLibraries.fromFile(file);
    	
    	mLibrary.setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		mLibrary.load();

	
		mStores = new GestureStore[MAX_STROKES];
	
		for(int i = 0; i < MAX_STROKES; i++) {
			mStores[i] = new GestureStore();
			mStores[i].setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		}
	
		Set<String> gestureEntries = mLibrary.getGestureEntries();
		Iterator<String> gestureIterator = gestureEntries.iterator();
		while(gestureIterator.hasNext()) {
			String gestureEntry = gestureIterator.next();
			Gesture gesture = mLibrary.getGestures(gestureEntry).get(0);
			mStores[gesture.getStrokesCount() - 1].addGesture(gestureEntry, gesture);
		}
    }
	
	
	////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	
	public GestureLibrary getGestureLibrary() {
		return mLibrary;
	}
	
	/**
	 * Get the number of gestures that are in the library
	 * 
	 * @return the number of gestures
	 */
	public int getGestureCount() {
		// Counts entry names, so an entry holding several gestures counts once.
		return mLibrary.getGestureEntries().size();
	}

	/**
	 * Recognizes the specified gesture
	 * 
	 * @return a list of predictions that match the specified gesture
	 */
	public ArrayList<Prediction> recognize(Gesture gesture) {
		int strokeCount = gesture.getStrokesCount();
		// Only library gestures with the same stroke count are candidates.
		return mStores[strokeCount - 1].recognize(gesture);
	}
	
	/**
	 * Recognizes the specified gesture stroke by stroke
	 * 
	 * @return a list of predictions that match the specified gesture, best first
	 */
	public ArrayList<GesturePredictionData> recognizeDetailed(Gesture gesture) {
		// Obtain the gesture store with the correct number of strokes
		int strokes = gesture.getStrokesCount();
		GestureStore mainStore = mStores[strokes - 1];
		
		/////////////
		// STEP 1: Figure out the best score for each library entry for each stroke
		
		// Get all of the library entries with the correct number of strokes
		Set<String> gestureEntriesSet = mainStore.getGestureEntries();
		Iterator<String> gestureIterator = gestureEntriesSet.iterator();
		// Copied into a list so entries can be dropped while later strokes are scored.
		ArrayList<String> gestureEntries = new ArrayList<String>();
		while(gestureIterator.hasNext()) {
			gestureEntries.add(gestureIterator.next());
		}
		
		// Keep track of the best scores so far
		// Gesture - total score
		HashMap<String, Double> gestureScores = new HashMap<String, Double>();
		
		// Consider each stroke in the given gesture separately
		int si;
		// Stroke si of the drawing is compared only with stroke si of each candidate, so stroke
		// order matters here.
		for(si = 0; si < strokes; si++) {
			/////////////
			// STEP 1a: Generate a new gesture candidate for the selected stroke
			GestureStore strokeStore = new GestureStore();
			// Set the orientation style
			strokeStore.setOrientationStyle(GestureStore.ORIENTATION_SENSITIVE);
			// Each single-stroke comparison respects rotation and point order.
			strokeStore.setSequenceType(GestureStore.SEQUENCE_SENSITIVE);
			

			// Split off a stroke for each library gesture
			int gi;			
			for(gi = 0; gi < gestureEntries.size(); gi++) {
				// Get the specific library entry
				String gEntry = gestureEntries.get(gi);
				// Only the first gesture of each entry takes part, as in the buckets.
				Gesture libraryGesture = mainStore.getGestures(gEntry).get(0);
				// Create the new individual stroke
				GestureStroke libraryStrokeOfInterest = libraryGesture.getStrokes().get(si);
				// Create the new gesture
				Gesture libraryStrokeGesture = new Gesture();
				libraryStrokeGesture.addStroke(libraryStrokeOfInterest);
				
				strokeStore.addGesture(gEntry, libraryStrokeGesture);
			}
			
			
			/////////////
			// STEP 1b: Obtain the selected stroke
			GestureStroke strokeOfInterest = gesture.getStrokes().get(si);
			Gesture strokeOfInterestGesture = new Gesture();
			strokeOfInterestGesture.addStroke(strokeOfInterest);
			
			
			/////////////
			// STEP 1c: Perform recognition on the selected stroke
			ArrayList<Prediction> strokePredictions = strokeStore.recognize(strokeOfInterestGesture);
						
			
			/////////////
			// STEP 1d: Add current stroke scores to the total score
			for(int q = 0; q < strokePredictions.size(); q++) {
				Prediction prediction = strokePredictions.get(q);
				// Minimum matching threshold is 1.2
				if(prediction.score > STROKE_RECOGNITION_THRESHOLD) {
					// A passing stroke adds score / strokes, so the total is the mean stroke
					// score. For example, 3.0, 2.4 and 1.5 over three strokes give 1.0 + 0.8 + 0.5
					// = 2.3.
					if(gestureScores.get(prediction.name) != null) {
						double workingScore = gestureScores.get(prediction.name);
						workingScore = workingScore + (prediction.score / strokes);
						gestureScores.put(prediction.name, workingScore);
					} else {
						// Put the new score
						gestureScores.put(prediction.name, (prediction.score / strokes));
					}
				} else {
					// This recognized prediction is not sufficient for the minimum matching criteria
					// Therefore we must remove it from the prediction list so future strokes
					// will not require this battery of scoring
					gestureEntries.remove(prediction.name);
					// The partial total is dropped, so only entries that beat the threshold on
					// every stroke keep a score. A removed entry is not tried on later strokes.
					gestureScores.remove(prediction.name);
				}
			}
		}
		
		
		/////////////
		// STEP 2: Score the whole gesture against the remaining library entries
		 // This requires re-creating our library entry gesture stores, sequence invariant
		
		GestureStore sequenceStore = new GestureStore();
		// Set the sequence type for the capture gesture
		sequenceStore.setSequenceType(GestureStore.SEQUENCE_INVARIANT);
		int gi;
		for(gi = 0; gi < gestureEntries.size(); gi++) {
			// Get the specific library entry
			String gEntry = gestureEntries.get(gi);
			Gesture libraryGesture = mainStore.getGestures(gEntry).get(0);
			// Only surviving entries are scored as whole gestures, regardless of stroke order.
			sequenceStore.addGesture(gEntry, libraryGesture);
		}
		
		// Perform the recognition of the whole gesture
		ArrayList<Prediction> seqPredictions = sequenceStore.recognize(gesture);
		// Just update our existing scores by multiplying
		for(int q = 0; q < seqPredictions.size(); q++) {
			Prediction prediction = seqPredictions.get(q);
			// Entries without a per-stroke total are ignored, so the whole-gesture match never
			// revives a dropped entry.
			if(gestureScores.get(prediction.name) != null) {
				double workingScore = gestureScores.get(prediction.name);
				// Final score is the stroke mean times the whole-gesture score. For example, 2.3 ×
				// 4.0 = 9.2.
				workingScore = workingScore * (prediction.score);
				gestureScores.put(prediction.name, workingScore);
			}
		}
		
		
		//////////////
		// STEP 3: convert to regular scores
		ArrayList<GesturePredictionData> gpdScores = new ArrayList<GesturePredictionData>();

		// Put all of the individual gesture scores into a wrapper we can use for sorting
		Set<String> keySet = gestureScores.keySet();
		Iterator<String> keyEntries = keySet.iterator();
		while(keyEntries.hasNext()) {
			String keyEntry = keyEntries.next();
			GesturePredictionData gpd = new GesturePredictionData(keyEntry, gestureScores.get(keyEntry));
			gpdScores.add(gpd);
		}
		// Highest score first.
		Collections.sort(gpdScores, mComparator);
		
		// Return the sorted scores
		return gpdScores;
	}

	/**
	 * Adds a created gesture to the store
	 * 
	 * @param entryName the name under which this gesture should be added
	 * @param gesture the new gesture
	 */
	public void addGesture(String entryName, Gesture gesture) {
		// The bucket changes at once, but the file changes only on save(). Stroke count must be
		// 1..MAX_STROKES.
		mLibrary.addGesture(entryName, gesture);
		mStores[gesture.getStrokesCount() - 1].addGesture(entryName, gesture);
	}

	/**
	 * Removes a gesture from the library
	 * 
	 * @param entryName the name of the gesture to remove
	 */
	public void removeGesture(String entryName) {
		ArrayList<Gesture> gestures = mLibrary.getGestures(entryName);
		if (gestures != null) {
			for (Gesture g : gestures) {
				// Clears the name from every bucket that one of its gestures was filed under.
				mStores[g.getStrokesCount() - 1].removeEntry(entryName);
			}
			mLibrary.removeEntry(entryName);
		}
	}
	
	public Hashtable<String, Gesture> getGesturesTable() {
		Hashtable<String, Gesture> gestureHash = new Hashtable<String, Gesture>();

		Set<String> gestureEntries = mLibrary.getGestureEntries();
		Iterator<String> gestureIterator = gestureEntries.iterator();
		// Iterate over all of the entries
		for(;gestureIterator.hasNext();) {
			// Get the new entry
			String gestureEntry = gestureIterator.next();
			// Get the library gesture - note that this should only return one
			ArrayList<Gesture> gestures = mLibrary.getGestures(gestureEntry);
			// Names without gestures are skipped, and each name maps to its first gesture only.
			if(gestures != null && gestures.size() > 0) {
				// Get the main gesture
				gestureHash.put(gestureEntry, gestures.get(0));
			}
		}

		return gestureHash;
	}

	/**
	 * Saves the current state of the gesture store
	 * 
	 * @return true if the save was successfully performed; false otherwise
	 */
	public boolean save() {
		// Only the library is written. The buckets are rebuilt from it when the store is
		// constructed.
		return mLibrary.save();
	}

	// Inline compare class for sorting
	private final Comparator<GesturePredictionData> mComparator = new Comparator<GesturePredictionData>() {
		// Numeric comparison to order gestures based on their sorting scores
		@Override
		public int compare (GesturePredictionData object1,
								GesturePredictionData object2) {
			double x = object1.score;
			double y = object2.score;
			
			// Descending order. Equal scores compare as 0, so Collections.sort keeps their
			// existing order.
			return (x > y) ? -1 : ((x < y) ? 1 : 0);
		}
	};
}
