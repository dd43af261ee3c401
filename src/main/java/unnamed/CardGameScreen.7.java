/*
 * Decides how a seat in a three-seat card game should play and how the table reacts to each turn.
 * rateCandidate sets the followLocked and forceLead flags and may choose the shared static
 * strategy code, asking checkCombination about the seat's altSlots groups, then hands off to
 * planMove. reactToTurn later reads that same strategy code to pick a reaction, set portrait
 * expressions, double the multiplier for codes 7 and 8, and queue at most one speech line while
 * Game.speaker is still 3. Seats are indexed 0 to 2, seat 0 is handled apart throughout, and group
 * Vectors in PlayerSeat are compared by their first element.
 */
package unnamed;

public final class CardGameScreen {

   public PlayerSeat[]   seats,altSlots;

   public byte           dealerIndex, eightCount, extraA, multiplier;
   /**
    * Static, so one value is shared by every instance; checkCombination and rateCandidate write it
    * and reactToTurn branches on it.
    */
   public static byte    strategy;
   public byte[]         marks;
   public byte[]         extraFlags;
   public byte[]         kinds, kindIndex, passed, finished3;
   public int            comboSizes[] = new int[3];
   public int            comboRank, counter2;
   public int[]          scores, handSizes;
   public byte[]         discardFlags;
   public int bidLevel2;
   public boolean        followLocked, forceLead;

   // Shows a seat's reaction and, when nobody is speaking yet, picks a line for it
   private void reactToTurn(int sId)
   {
      if (passed[sId]==1)
      {
         Game.setReaction((byte)3,1);
         // Seat 0 never gets a portrait or a line here; other seats go through two separate random
         // draws, one for the expression and one for speaking.
         if (sId!=0 && Game.random(0,1)==0)
         {
            Game.portraits[11+kindIndex[sId]].setExpression(1);
            if (Game.random(0,1)==0 && Game.speaker==3)
            {
               Game.speaker=(byte)sId;
               Game.speech=GameText.lines[kindIndex[sId]][2];
            }
         }
         return;
      }
      TurnState.promptActive=false;
      // Each case either returns right after assigning speech or breaks, so at most one seat
      // speaks per call.
      switch(strategy)
      {
         case 1:
         case 2:
            Game.setReaction((byte)0,1);
            // A non-dealer seat reacts when the dealer is still in and has a positive score;
            // otherwise control falls to the previous-seat check below.
            if (sId!=0 && sId!=dealerIndex && passed[dealerIndex]==0 && scores[dealerIndex]>0)
            {
               Game.portraits[11+kindIndex[sId]].setExpression(2);
               if (Game.random(0,1)==0 && Game.speaker==3)
               {
                  Game.speaker=(byte)sId;
                  Game.speech=GameText.lines[kindIndex[sId]][3];
                  return;
               }
               break;
            }
            // (sId+2)%3 is the seat before sId in turn order, e.g. sId 2 gives 1 and sId 0 gives
            // 2; the test excludes the case where that seat is 0.
            if ((sId+2)%3!=0 && passed[(sId+2)%3]==0)
            {
               Game.portraits[11+kindIndex[(sId+2)%3]].setExpression(3);
               if (Game.random(0,1)==0 && Game.speaker==3)
               {
                  Game.speaker=(byte)((sId+2)%3);
                  Game.speech=GameText.lines[kindIndex[(sId+2)%3]][2];
                  return;
               }
            }
            break;
         case 3:
         case 7:
         case 8:
         case 9:
         case 10:
            // Codes 8 and 7 differ only in which counter they bump; both double multiplier and
            // clear TurnState.bonusPending, while 3, 9 and 10 only show reaction 1.
            if (strategy==8)
            {
               Game.setReaction((byte)2,1);
               Game.reactionShown=true;
               eightCount++;
               multiplier<<=1;
               TurnState.bonusPending=false;
            }
            else
            if (strategy==7)
            {
               Game.setReaction((byte)2,1);
               Game.reactionShown=true;
               extraA++;
               multiplier<<=1;
               TurnState.bonusPending=false;
            }
            else
               Game.setReaction((byte)1,1);
            if (sId==0)
            {
               if (sId==dealerIndex)
               {
                  if (Game.random(0,1)==0 && Game.speaker==3)
                  {
                     Game.speaker=1;
                     Game.speech=GameText.lines[kindIndex[1]][4];
                     return;
                  }
                  break;
               }
               if (Game.random(0,1)==0 && Game.speaker==3)
               {
                  Game.speaker=dealerIndex;
                  Game.speech=GameText.lines[kindIndex[dealerIndex]][4];
                  return;
               }
               break;
            }
            if (Game.speaker==3)
            {
               Game.speaker=(byte)sId;
               Game.speech=GameText.lines[kindIndex[sId]][3];
               return;
            }
            break;
         case 4:
         case 11:
         case 12:
            Game.setReaction((byte)0,1);
            // The previous seat reacts only once bidLevel2 has reached 8 and that seat is neither
            // seat 0 nor passed.
            if (bidLevel2>=8 && (sId+2)%3!=0 && passed[(sId+2)%3]==0)
            {
               Game.portraits[11+kindIndex[(sId+2)%3]].setExpression(1);
               if (Game.random(0,1)==0 && Game.speaker==3)
               {
                  Game.speaker=(byte)((sId+2)%3);
                  Game.speech=GameText.lines[kindIndex[(sId+2)%3]][2];
                  return;
               }
            }
            break;
         case 5:
         case 6:
            Game.setReaction((byte)0,1);
            // Same as the case above with one extra random draw first, so the reaction fires less
            // often.
            if (bidLevel2>=8 && Game.random(0,3)==0 && (sId+2)%3!=0 && passed[(sId+2)%3]==0)
            {
               Game.portraits[11+kindIndex[(sId+2)%3]].setExpression(1);
               if (Game.random(0,1)==0 && Game.speaker==3)
               {
                  Game.speaker=(byte)((sId+2)%3);
                  Game.speech=GameText.lines[kindIndex[(sId+2)%3]][2];
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Sets followLocked and forceLead for seat sId and may assign strategy, then always calls
    * planMove; the branches are tried in order and only the first match applies.
    */
   private void rateCandidate(int sId)
   {
      // followLocked starts true and stays true only when a branch does not clear it, e.g. the
      // branch copying the dealer's kinds value.
      followLocked=true;
      forceLead=false;
      // Seat 0, or a dealer with finished3 set, always leaves followLocked false with strategy
      // untouched.
      if (sId==0 || finished3[dealerIndex]==1)
         followLocked=false;
      else
      if (marks!=null && checkCombination(sId))
      {
         // The second checkCombination call repeats the first on the same state and may reassign
         // strategy; its result is true here, so forceLead becomes true.
         forceLead=checkCombination(sId);
         followLocked=false;
      }
      else
      if (sId==dealerIndex)
      {
         // The dealer itself stays unlocked only with 10 cards or fewer.
         if (handSizes[dealerIndex]<=10)
            followLocked=false;
      }
      else
      if (finished3[3-sId-dealerIndex]==1)
      {
         // 3-sId-dealerIndex is the third seat, since indices 0+1+2 sum to 3; e.g. sId 1 and
         // dealer 2 give seat 0. Because && binds tighter than ||, any one of the three tests
         // picks 6, otherwise 5.
         if (handSizes[3-sId-dealerIndex]==1 && (handSizes[dealerIndex]>1 || (sId+1)%3!=dealerIndex)
               || altSlots[3-sId-dealerIndex].pairRuns.size()==0 || kinds[3-sId-dealerIndex]==5)
            strategy=6;
         else
            strategy=5;
         followLocked=false;
      }
      else
      if (sId!=dealerIndex && sId!=0 && kinds[dealerIndex]!=0)
      {
         // Copies the dealer's kinds value as strategy, except kind 5 with no pairRuns in this
         // seat gives 0.
         if (kinds[dealerIndex]==5 && seats[sId].pairRuns.size()==0)
            strategy=0;
         else
            strategy=kinds[dealerIndex];
      }
      else
      if (sId!=dealerIndex && handSizes[dealerIndex]<10)
      {
         followLocked=false;
         // Seat 0 keeps type 0; other seats read column 9 of their character row, which must hold
         // an integer or parseInt throws.
         byte b=0;
         if (sId!=0)
            b=(byte)Integer.parseInt(GameText.characters[kindIndex[sId]][9]); // personality type of the seat's character
         // Only types 0, 3 and 4 run the comparison; type 2 falls through to default and does
         // nothing.
         switch(b)
         {
            case 2:

            default:
               break;
            case 0:
            case 3:
            case 4:
               // extraFlags is allocated once and never reset here, so index 0 keeps counting
               // across calls.
               if (extraFlags==null)
               {
                  extraFlags=new byte[7];
               }
               // For each group kind 1 to 6, extraFlags[0] is bumped when this seat has none of
               // that kind or the dealer's first entry is higher, and the matching slot is set to
               // 1 only in the second case. Example: seat singles start at 5, dealer singles at 9,
               // so extraFlags[1]=1 and extraFlags[0] rises by one.
               if (sId!=dealerIndex && handSizes[dealerIndex]<10)
               {
                  if (seats[sId].singles.size()>0)
                  {
                     if (seats[dealerIndex].singles.size()>0 && ((Integer)seats[dealerIndex].singles.elementAt(0)).intValue()>((Integer)seats[sId].singles.elementAt(0)).intValue())
                     {
                        extraFlags[1]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[sId].pairs.size()>0)
                  {
                     if (seats[dealerIndex].pairs.size()>0 && ((Integer)seats[dealerIndex].pairs.elementAt(0)).intValue()>((Integer)seats[sId].pairs.elementAt(0)).intValue())
                     {
                        extraFlags[2]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[sId].triples.size()>0)
                  {
                     if (seats[dealerIndex].triples.size()>0 && ((Integer)seats[dealerIndex].triples.elementAt(0)).intValue()>((Integer)seats[sId].triples.elementAt(0)).intValue())
                     {
                        extraFlags[3]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[sId].straights.size()>0)
                  {
                     if (seats[dealerIndex].straights.size()>0 && ((Integer)seats[dealerIndex].straights.elementAt(0)).intValue()>((Integer)seats[sId].straights.elementAt(0)).intValue())
                     {
                        extraFlags[4]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[sId].pairRuns.size()>0)
                  {
                     if (seats[dealerIndex].pairRuns.size()>0 && ((Integer)seats[dealerIndex].pairRuns.elementAt(0)).intValue()>((Integer)seats[sId].pairRuns.elementAt(0)).intValue())
                     {
                        extraFlags[5]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
                  if (seats[sId].planes.size()>0)
                  {
                     if (seats[dealerIndex].planes.size()>0 && ((Integer)seats[dealerIndex].planes.elementAt(0)).intValue()>((Integer)seats[sId].planes.elementAt(0)).intValue())
                     {
                        extraFlags[6]=1;
                        extraFlags[0]++;
                     }
                  }
                  else
                     extraFlags[0]++;
               }
               break;
         }
      }

      // Runs on every path, after all flag and strategy changes above.
      planMove(sId);
   }

   /**
    * Returns whether the seat's altSlots groups allow a forced lead, and for exactly two groups
    * may set strategy as a side effect.
    */
   private boolean checkCombination(int sId)
   {
      int p[]=new int[9];
      p[1]=altSlots[sId].singles.size();
      p[2]=altSlots[sId].pairs.size();
      p[3]=altSlots[sId].triples.size();
      p[4]=altSlots[sId].straights.size();
      p[5]=altSlots[sId].pairRuns.size();
      p[6]=altSlots[sId].planes.size();
      p[7]=altSlots[sId].bombs.size();
      p[8]=altSlots[sId].rockets.size();

      // p[0] counts groups of all kinds, not cards.
      p[0]=p[1]+p[2]+p[3]+p[4]+p[5]+p[6]+p[7]+p[8];

      // && binds tighter than ||, so any rocket returns false, and bombs do so only when seats
      // holds no bombs and there is more than one group.
      if (altSlots[sId].rockets.size()>0 || altSlots[sId].bombs.size()>0 && seats[sId].bombs.size()<=0 && p[0]>1)
         return false;

      int j=0;
      // With two groups, each non-empty kind is visited once per group: i-- reruns the same kind
      // when it holds two, and j stops the loop at the second visit.
      if (p[0]==2) {
         for (int i=1;i<p.length;i++) {
            if (p[i]>0)
            {
               switch (i) {
                  case 1:
                     // Compares ranks mod 13 of the first entries, e.g. 15%13=2 beats 3%13=3, so
                     // strategy becomes 1; a later kind in the loop overwrites an earlier one.
                     if (altSlots[sId].singles.size()==0 ||
                           altSlots[sId].singles.size()>0 && ((Integer) altSlots[sId].singles.elementAt(0)).intValue() % 13 < ((Integer) seats[sId].singles.elementAt(0)).intValue() % 13)
                        strategy=1;
                     break;
                  case 2:
                     if (altSlots[sId].pairs.size()==0 ||
                           altSlots[sId].pairs.size()>0 && ((Integer) altSlots[sId].pairs.elementAt(0)).intValue() % 13 < ((Integer) seats[sId].pairs.elementAt(0)).intValue() % 13)
                        strategy=2;
                     break;
                  case 3:
                     if (altSlots[sId].triples.size()==0 ||
                           altSlots[sId].triples.size()>0 && ((Integer) altSlots[sId].triples.elementAt(0)).intValue() % 13 < ((Integer) seats[sId].triples.elementAt(0)).intValue() % 13)
                        strategy=3;
                     break;
                  case 4:
                     if (altSlots[sId].straights.size()==0 ||
                           altSlots[sId].straights.size()>0 && ((Integer) altSlots[sId].straights.elementAt(0)).intValue() % 13 < ((Integer) seats[sId].straights.elementAt(0)).intValue() % 13)
                        strategy=4;
                     break;
                  case 5:
                     if (altSlots[sId].pairRuns.size()==0 ||
                           altSlots[sId].pairRuns.size()>0 && ((Integer) altSlots[sId].pairRuns.elementAt(0)).intValue() % 13 < ((Integer) seats[sId].pairRuns.elementAt(0)).intValue() % 13)
                        strategy=5;
                     break;
                  case 6:
                     if (altSlots[sId].planes.size()==0 ||
                           altSlots[sId].planes.size()>0 && ((Integer) altSlots[sId].planes.elementAt(0)).intValue() % 13 < ((Integer) seats[sId].planes.elementAt(0)).intValue() % 13)
                        strategy=6;
                     break;
                  case 7:
                  case 8:
                     strategy=6;
                     break;
               }

               // The i++ of the loop cancels this, so a kind holding two groups is counted twice
               // toward j.
               if (p[i]>1)
                  i--;

               if (++j>=p[0])
                  return true;
            }
         }
         return true;
      }
      // Zero, one, three or four groups give true; five or more give false.
      if (p[0]<5)
         return true;
      return false;
   }

}
