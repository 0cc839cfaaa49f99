/*
 * Wraps Firebase Auth sign-in and Realtime Database reads and writes in static helpers that report
 * back through a JieResponse. Both get and update attach a ValueEventListener to the path and
 * record it in a map keyed by the path string, so a later call on the same path first detaches the
 * earlier listener through removeSynchronize. When synchronize is false the listener detaches
 * itself after its first delivery; when it is true the response hears every later change. Nodes
 * written with lat and lng also get GeoFire location fields, which getNearby then queries by
 * radius to collect matching nodes once.
 */
package com.evsafen.gms.util;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryDataEventListener;
import com.firebase.geofire.core.GeoHash;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieMap;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JieFirebase {
    
    /**
     * One database handle, obtained when the class loads and shared by every method.
     */
    private static FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * At most one listener per path, keyed by the exact string passed in, so two spellings of the
     * same node are tracked as separate entries.
     */
    private static HashMap<String, ValueEventListener> valueEventListenerMap = new HashMap<>();
    
    /**
     * Signs in by email and password, then passes the FirebaseUser to onSuccess, or the exception
     * message to onFailure.
     */
    public static void login(final JieResponse response) {
        
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword("demo.account@mail.example", "YOUR_PASSWORD").addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser currentUser = auth.getCurrentUser();
                    JiePrint.print("登入成功：" + currentUser.getUid());
                    response.onSuccess(currentUser);
                } else {
                    String message = task.getException().getMessage();
                    JiePrint.print(message);
                    response.onFailure(message);
                }
            }
        });
    }
    
    /**
     * ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock on
     * write, so the stored time does not come from the device.
     */
    public static void updateTime(String reference, JieResponse response) {
        update(reference, ServerValue.TIMESTAMP, response);
    }
    
    public static void update(String reference, Object data, JieResponse response) {
        update(reference, data, response, false);
    }
    
    /**
     * Overwrites the node, then listens to it so the response receives the stored value, with maps
     * wrapped as JieMap. With synchronize true the response keeps receiving each later change
     * until removeSynchronize or another get or update runs on the same path.
     */
    public static void update(String reference, Object data, final JieResponse response, final boolean synchronize) {
        
        final DatabaseReference dbReference = database.getReference(reference);
        // setValue replaces the whole node, so children missing from data, including earlier l and
        // g fields, are dropped unless they are written again below.
        dbReference.setValue(data);
        
        // The key names are used only to detect whether data carries coordinates.
        ArrayList list = JieArrayListTools.arrayToList(JieObjectTools.getKeyArray(data));
        
        if (list.contains("lat") && list.contains("lng")) {
            
            // Both values go through toString, so numbers and numeric strings both work; any other
            // text throws NumberFormatException here, after the main write has already been sent.
            double lat = Double.parseDouble(JieObjectTools.getValueByKey("lat", data).toString());
            double lng = Double.parseDouble(JieObjectTools.getValueByKey("lng", data).toString());
            
            // Write GeoFire's "l" and "g" fields so the node can be found by getNearby
            GeoLocation location = new GeoLocation(lat, lng);
            GeoHash hash = new GeoHash(location);
            dbReference.child("l").setValue(Arrays.asList(location.latitude, location.longitude));
            dbReference.child("g").setValue(hash.getGeoHashString());
        }
        
        // Detaches any listener that an earlier call left on this path string, so the old response
        // stops receiving values before the new listener is attached.
        removeSynchronize(reference);
        
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                
                Object value = dataSnapshot.getValue();
                
                // A missing node gives a null value and is reported as onFailure with a null
                // message, not as success.
                if (value != null) {
                    if (value instanceof Map) {
                        JieMap map = new JieMap((Map) value);
                        response.onSuccess(map);
                    } else {
                        response.onSuccess(value);
                    }
                } else {
                    response.onFailure(null);
                }
                
                // In one-shot mode the listener detaches after its first callback, but its map
                // entry stays until the next removeSynchronize on this path clears it.
                if (!synchronize) {
                    dbReference.removeEventListener(this);
                }
            }
            
            @Override
            public void onCancelled(DatabaseError databaseError) {
                JiePrint.print(databaseError.getMessage());
                response.onFailure(databaseError.getMessage());
                if (!synchronize) {
                    dbReference.removeEventListener(this);
                }
            }
        };
        // Firebase first delivers the current value and then each change, so a write is echoed
        // back to the response at least once.
        dbReference.addValueEventListener(valueEventListener);
        valueEventListenerMap.put(reference, valueEventListener);
    }
    
    public static void get(String reference, JieResponse response) {
        get(reference, null, response, false);
    }
    
    public static void get(String reference, Class<?> cls, JieResponse response) {
        get(reference, cls, response, false);
    }
    
    /**
     * Same listener pattern as update, without the write. When cls is non-null the snapshot is
     * converted with DataSnapshot.getValue(cls); otherwise maps become JieMap and any other value
     * is passed as it is.
     */
    public static void get(String reference, final Class<?> cls, final JieResponse response, final boolean synchronize) {
        
        final DatabaseReference dbReference = database.getReference(reference);
        
        removeSynchronize(reference);
        
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                
                Object value = dataSnapshot.getValue();
                
                if (value != null) {
                    if (cls != null) {
                        response.onSuccess(dataSnapshot.getValue(cls));
                    } else {
                        if (value instanceof Map) {
                            JieMap map = new JieMap((Map) value);
                            response.onSuccess(map);
                        } else {
                            response.onSuccess(value);
                        }
                    }
                } else {
                    response.onFailure(null);
                }
                
                if (!synchronize) {
                    dbReference.removeEventListener(this);
                }
            }
            
            @Override
            public void onCancelled(DatabaseError databaseError) {
                JiePrint.print(databaseError.getMessage());
                response.onFailure(databaseError.getMessage());
                if (!synchronize) {
                    dbReference.removeEventListener(this);
                }
            }
        };
        dbReference.addValueEventListener(valueEventListener);
        valueEventListenerMap.put(reference, valueEventListener);
    }
    
    /**
     * Detaches and forgets the listener recorded for this exact path string; a path with no entry,
     * such as one already cleared, is left untouched.
     */
    public static void removeSynchronize(String reference) {
        
        DatabaseReference dbReference = database.getReference(reference);
        
        ValueEventListener listener = valueEventListenerMap.get(reference);
        
        if (listener != null) {
            dbReference.removeEventListener(listener);
            valueEventListenerMap.remove(reference);
        }
    }
    
    /**
     * Runs a GeoFire radius query around lat and lng over the children of reference, which need
     * the l and g fields that update writes. GeoFire takes the radius in kilometres, so 2.5 with
     * three nodes inside that distance yields a list of three values.
     */
    public static void getNearby(String reference, double lat, double lng, double radius, final Class<?> cls, final JieResponse response) {
        
        final DatabaseReference dbReference = database.getReference(reference);
        
        GeoFire geoFire = new GeoFire(dbReference);
        final GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(lat, lng), radius);
        
        geoQuery.addGeoQueryDataEventListener(new GeoQueryDataEventListener() {
            
            // Each call creates a new listener, so each query collects into its own fresh list.
            private ArrayList<Object> dataList = new ArrayList<>();
            
            @Override
            public void onDataEntered(DataSnapshot dataSnapshot, GeoLocation location) {
                Object value = dataSnapshot.getValue();
                
                // Matches whose value is null are skipped, so the list can be shorter than the
                // number of nodes in range.
                if (value != null) {
                    if (cls != null) {
                        dataList.add(dataSnapshot.getValue(cls));
                    } else {
                        if (value instanceof Map) {
                            JieMap map = new JieMap((Map) value);
                            dataList.add(map);
                        } else {
                            dataList.add(value);
                        }
                    }
                }
            }
            
            @Override
            public void onDataExited(DataSnapshot dataSnapshot) {
        
            }
    
            @Override
            public void onDataMoved(DataSnapshot dataSnapshot, GeoLocation geoLocation) {
        
            }
            
            @Override
            public void onDataChanged(DataSnapshot dataSnapshot, GeoLocation geoLocation) {
        
            }
            
            // GeoFire calls this after onDataEntered has run for every initial match; an area with
            // no matches gives an empty list, not a failure.
            @Override
            public void onGeoQueryReady() {
                response.onSuccess(dataList);
                // Removing the listener makes the query one-shot, so nodes that enter or leave
                // later are never reported.
                geoQuery.removeGeoQueryEventListener(this);
            }
            
            @Override
            public void onGeoQueryError(DatabaseError error) {
                JiePrint.print(error);
                response.onFailure(error.getMessage());
                geoQuery.removeGeoQueryEventListener(this);
            }
        });
    }
}
