/*
 * Converts one entered amount into amounts for the other units by following each unit's link to
 * another unit. Each step applies the unit's multiplier or divisor, or a named conversion method
 * found by reflection. startCalc runs calc and then formatAnswer on an AsyncTask, and the listener
 * is told on the main thread before and after. Results are written straight into the shared Unit
 * objects' answer and answerStr fields, which clearData resets.
 */
package com.lordeza.kylinaria.othermodules;

import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.kylinaria.database.DbSetting;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Calculate {
    /**
     * Units are changed in place: calc fills answer and formatAnswer fills answerStr, so callers
     * read results from these same objects.
     */
    public Unit[] origData;
    public Ingrid ingrid;
    OnCalcAction listener;

    /**
     * Reflected methods keyed by name and created on first use. Only successful lookups are
     * cached, so an unknown name is looked up again on every call.
     */
    Map<String, Method> metods;

    /**
     * Decimal places for formatAnswer, read once, so a later settings change takes effect only in
     * a new Calculate.
     */
    int round;
    Context cnt;

    public interface OnCalcAction {
        void onClear();

        void onStartCalc();

        void onEndCalc(int id, Double val);
    }

    public Calculate(Context cnt, Ingrid ingrid, Unit[] origData, OnCalcAction listener) {
        round = DbSetting.getInstance(cnt).round;
        this.cnt = cnt;
        this.ingrid = ingrid;
        this.origData = origData;
        this.listener = listener;
    }

    public void startCalc(int id, Double val) {
        TaskCalc ct = new TaskCalc(id, val);
        ct.execute();
    }

    /**
     * Reachable through calcFunction, which finds methods declared in this class that take one
     * Double. A unit whose function or functionBack is mlToGr gets its answer here.
     */
    Double mlToGr(Double mililitr) {
        return mililitr * ingrid.grvml;
    }

    Double grToMl(Double gramm) {
        return gramm / ingrid.grvml;
    }

    public void setData(Ingrid ingrid, Unit[] origData) {
        this.ingrid = ingrid;
        this.origData = origData;
    }

    /**
     * Only answers and their text are cleared, and the listener is notified even when origData is
     * null.
     */
    public void clearData() {
        if (origData != null) for (Unit unit : origData) {
            unit.answerStr = null;
            unit.answer = null;
        }
        listener.onClear();
    }

    int getCountVisibleUnit() {
        int count = 0;
        for (Unit unit : origData) {
            if (unit.visible) count++;
        }
        return count;
    }

    /**
     * Resolves the name against this object's runtime class, requiring a single Double parameter,
     * and invokes it on this. A missing method or any exception from the call yields null, which
     * calc treats as not calculated.
     */
    Double calcFunction(String function, Double val) {
        Method method;
        Double answer = null;
        if (metods == null) metods = new HashMap<>();
        if (metods.containsKey(function)) {
            method = metods.get(function);
        } else {
            try {
                method = getClass().getDeclaredMethod(function, Double.class);
            } catch (NoSuchMethodException e) {
                method = null;
                e.printStackTrace();
            }
            if (method != null) {
                metods.put(function, method);
            }
        }

        if (method != null) {
            try {
                answer = (Double) method.invoke(this, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return answer;
    }

    /**
     * Seeds the entered unit with val and then sweeps the array. A linked unit with no answer
     * takes one from its filled link, and a filled unit fills its empty link by the inverse rule.
     * Example: B links to A (id 1) with value 1000 and currentValue true. Entering 2 for A gives B
     * 2 × 1000 = 2000, and entering 2000 for B gives A 2000 / 1000 = 2.
     */
    void calc(int id, Double val) {
        if (origData == null) return;
        int pos;
        for (Unit unit : origData) {
            unit.answer = null;
        }
        // A null val leaves every answer null, and zero sets all units to 0 without following
        // links.
        if (val == null) return;
        else if (val == 0) {
            for (Unit unit : origData) {
                unit.answer = 0d;
            }
            return;
        }
        pos = Utils.getPosById(id, origData);
        // An id not in origData leaves all answers null.
        if (pos == -1) return;
        origData[pos].answer = val;
        boolean stop = false;
        int j = 0;
        int i;
        int countvisible = getCountVisibleUnit();
        int countcalc = 0;
        // At most origData.length sweeps, so units whose chain never reaches the seed stay null
        // instead of looping forever.
        while (j < origData.length) {
            if (Thread.interrupted()) return;
            for (i = 0; i < origData.length; i++) {
                if (Thread.interrupted()) return;
                // The first sweep starts at the seed's index, and later sweeps cover the whole
                // array.
                if (j != 0 || i >= pos) {
                    int posLink = Utils.getPosById(origData[i].linkId, origData);
                    boolean cc = false;
                    if (posLink > -1) {
                        if (origData[i].answer == null) {
                            if (origData[posLink].answer != null) {
                                // A numeric value takes precedence over function when both are
                                // set.
                                if (origData[i].value != null) {
                                    if (origData[i].currentValue) {
                                        origData[i].answer = origData[posLink].answer * origData[i].value;
                                    } else {
                                        origData[i].answer = origData[posLink].answer / origData[i].value;
                                    }
                                    countcalc++;
                                    cc = true;
                                } else if (origData[i].function != null) {
                                    origData[i].answer = calcFunction(origData[i].function, origData[posLink].answer);
                                    if (origData[i].answer != null) {
                                        countcalc++;
                                        cc = true;
                                    }
                                }
                            }
                        } else if (origData[posLink].answer == null) {
                            if (origData[i].value != null) {
                                if (origData[i].currentValue) {
                                    origData[posLink].answer = origData[i].answer / origData[i].value;
                                } else {
                                    origData[posLink].answer = origData[i].answer * origData[i].value;
                                }
                                countcalc++;
                                cc = true;
                            } else if (origData[i].functionBack != null) {
                                origData[posLink].answer = calcFunction(origData[i].functionBack, origData[i].answer);
                                if (origData[posLink].answer != null) {
                                    countcalc++;
                                    cc = true;
                                }
                            }
                        }

                        // countcalc also counts invisible units, so it only gates the full check.
                        // That check needs every visible unit to have an answer and runs only
                        // after a step that filled something.
                        if (countcalc >= countvisible && cc) {
                            stop = true;
                            for (Unit unit : origData) {
                                if (unit.visible) {
                                    if (unit.answer == null) {
                                        stop = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (stop) break;
                }
            }
            if (!stop) j++;
            else break;
        }
    }


    /**
     * Writes the rounded, space-grouped text of each visible unit's answer, or null when it has
     * none. The unit with idNoFormat keeps any existing answerStr, and invisible units' text is
     * left unchanged.
     */
    public synchronized void formatAnswer(int idNoFormat) {
        if (origData == null) return;
        for (Unit unit : origData) {
            if (unit.visible) {
                int pos = Utils.getPosById(unit.id, origData);
                if (pos > -1) {
                    if (origData[pos].answer != null) {
                        if (unit.id == idNoFormat) {
                            if (unit.answerStr == null) {
                                unit.answerStr = Utils.setSpaceInStr(Utils.roundFormat(origData[pos].answer, round));
                            }
                        } else {
                            unit.answerStr = Utils.setSpaceInStr(Utils.roundFormat(origData[pos].answer, round));
                        }
                    } else {
                        unit.answerStr = null;
                    }
                }
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so the listener's callbacks reach the main thread while calc runs off it.
     */
    class TaskCalc extends AsyncTask<Void, Void, Void> {
        int id = 0;
        Double val = null;

        TaskCalc(int id, Double val) {
            this.id = id;
            this.val = val;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStartCalc();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            calc(id, val);
            formatAnswer(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listener.onEndCalc(id, val);
        }
    }
}
