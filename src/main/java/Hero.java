import javax.microedition.lcdui.Graphics;

public final class Hero extends Entity {

	private int dropCheck;

	public static boolean blocked = false;
	static int pushRange;
	static int[] pushCenter;
	static int pushHeading;
	static int pushEndSound;
	static int pushEndAnim;
	static int pushAnim;
	static int pushSpeed;
	static int pushFrames;
	static int pushCounter;
	static int pushPhase;
	public static Entity shadow;
	private static int[] numberKeys = new int[] { 1, 2, 1024 + 4, 8, 4096 + 16, 16384 + 32, 8192 + 64, 128, 2048 + 256,
			512 };
	private int inputLocks;
	public int promptKey;
	private PackedSprite overlay;
	public int[] mainSlot;
	public int[] altSlot;
	public int[] spareSlot;

	public Mount mount = null;
	public static Hero instance = null;

	private byte direction;
	private int pendingAction;
	public static boolean cheatOn;

	private int skillIndex;
	private int skillTimer;
	private int skillAnim;
	private int skillSound;
	private int targetX;
	private int targetY;
	private int easeSteps;
	private int animTick;
	private boolean targetFound;
	private Entity target;
	private int lastUseTick;
	private int cooldown;

	static final int[] clampRect = new int[] { -120, -200, -80, -200, -80, -150, -80, -100, -120, -100, -160, -100,
			-160, -150, -160, -200 };
	private static int[] tmpVecArr = new int[2];
	private static int[] rectBufArr = new int[4];
	private int historyLen = 5;
	private int historyHead;
	private int[] historyType = new int[historyLen];
	private int[] historyArg = new int[historyLen];
	private Entity attacker;
	private static int[] hitOffsetsArr = new int[] { -9 << 8, -5 << 8, 9 << 8, 5 << 8 };

	public int hintIcon;
	int[] path;
	private int targetIndex;
	Entity spawned;
	public static final int[] jumpImpulse = new int[] { 0, -30 << 8 };
	public static final int[] highJumpImpulse = new int[] { 0, -35 << 8 };
	static int spawnCount;
	public static int[] walkState = null;
	public static int[] walkPath = null;
	private static final int[][] dirOffsets = new int[][] { { 60 << 8, 0 }, { -60 << 8, 0 }, { 0, -60 << 8 },
			{ 0, 60 << 8 } };
	private int[] respawnPos;
	static Entity[] carriers;
	static int carrierIndex;
	static int castSkill;
	static int castTimer;

	public static int stunTime;
	private static int recoverTimer;
	private int regenTick;
	private int regenInterval;
	private int regenAmount;
	private int dashTimer;
	private static int lungeHeight = 100 << 8;
	private int[] lungeTarget = new int[2];
	static String message;
	static int messageScroll;
	private static int messageTimer;
	private static int idleCounter = 0;
	private static int debugTextIndex;
	// start indices into Game.texts, one group per entry, ending with the limit of the last group
	private static int[] speechRanges = new int[] { 72, 74, 76, 90, 92, 95, 99, 101 };
	// chance in percent that a line of the group is shown
	private static int[] speechChances = new int[] { 100, 30, 10, 100, 100, 100, 100 };

	private boolean carrying;
	private int throwTargetId;
	private static int interactRange = 30 << 8;
	int timeLeft;
	public static int integrityKeyA = 0x2A5A;
	public static int integrityKeyB = 0x5324;

	public Hero() {
	}

	Hero(int type, int x, int y, int[] params) {
		super(type, x, y, params);
		this.regenTick = 0;
		this.regenInterval = this.params[3] * 1000;
		this.regenAmount = this.params[4];
		this.teamFlags = 4;
		this.hitMask = 8;
		this.speed = 7 << 8;
		this.hintIcon = -1;
		this.promptKey = -1;
		this.invulnTimer = -1;
		this.mainSlot = Entity.newSlot(6);
		this.altSlot = Entity.newSlot(2);
		Entity.setSlotFlag(this.altSlot, -1);
		this.spareSlot = Entity.newSlot(4);
		Entity.setSlotFlag(this.spareSlot, -1);

		walkState = new int[7];
		instance = this;
		this.skillTimer = -1;
		this.persistent = true;
		this.respawnPos = new int[3];
		stunTime = 0;
		shadow = new Entity(16, 25, this.pos, 0, 1, (byte) -1);
		this.setFlag(4096);

		for (int i = 0; i < 4; ++i) {
			Entity.blockerIds[i] = 0;
		}

	}

	final void updateBounds() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (this.sprite == null) {
			return;
		}
		this.sprite.transformPart(this.bounds, this.animId, this.frame, 0, 0, this.drawFlags | 0x20, 0, 0);
		this.bounds[0] += this.pos[0];
		this.bounds[1] += this.pos[1];
		this.bounds[2] += this.pos[0];
		this.bounds[3] += this.pos[1];
		if (this.overlay != null) {
			PackedSprite sheet = this.sprite;
			int flags = this.drawFlags | 0x20;
			int offsetX = 0;
			int offsetY = 0;
			// each frame record is five bytes: module low bits, unused, x offset, y offset, flags
			int index = (sheet.frameDataOffsets[this.animId] + this.frame) * 5;
			int module = sheet.frameRecords[index] & 0xff | (sheet.frameRecords[index + 4] & 0xc0) << 2;
			if ((flags & 0x20) != 0) {
				if ((flags & 1) != 0) {
					offsetX = sheet.frameRecords[index + 2];
				} else {
					offsetX = -sheet.frameRecords[index + 2];
				}

				if ((flags & 2) != 0) {
					offsetY = sheet.frameRecords[index + 3];
				} else {
					offsetY = -sheet.frameRecords[index + 3];
				}
			}

			this.overlay.computeBounds(rectBufArr, module, 0, 0, flags ^ sheet.frameRecords[index + 4] & 0xf, offsetX,
					offsetY);
			rectBufArr[0] += this.pos[0];
			rectBufArr[1] += this.pos[1];
			rectBufArr[2] += this.pos[0];
			rectBufArr[3] += this.pos[1];
			if (rectBufArr[0] < this.bounds[0]) {
				this.bounds[0] = rectBufArr[0];
			}

			if (rectBufArr[2] > this.bounds[2]) {
				this.bounds[2] = rectBufArr[2];
			}

			if (rectBufArr[1] < this.bounds[1]) {
				this.bounds[1] = rectBufArr[1];
			}

			if (rectBufArr[3] > this.bounds[3]) {
				this.bounds[3] = rectBufArr[3];
			}
		}

	}

	protected final int getTargetHeight() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return 0;
		}
		return this.hasFlag(2048) ? 10 << 8 : 30 << 8;
	}

	public final void update() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (this.invulnTimer >= 0) {
			--this.invulnTimer;
		} else {
			this.teamFlags |= 4;
		}

		if (this.invulnTimer > 0 && this.invulnTimer % 4 == 0) {
			this.blinkMode = 1;
		} else {
			this.blinkMode = 0;
		}

		if (this.timeLeft > 0) {
			this.timeLeft -= Game.frameTime;
			if (this.timeLeft <= 0) {
				Game.endLevel();
				this.timeLeft = 0;
			}

			int centis = this.timeLeft / 10 % 100;
			int centiTens = centis / 10;
			int centiOnes = centis % 10;
			int seconds = this.timeLeft / 1000 % 60;
			int secTens = seconds / 10;
			int secOnes = seconds % 10;
			int minutes = this.timeLeft / 1000 / 60;
			String text = (new StringBuffer()).append("\u0001\u0004").append(minutes).append(":").append(secTens)
					.append(secOnes).append(":").append(centiTens).append(centiOnes).toString();
			if (Game.timerText != null) {
				Game.timerText = text;
				Game.redrawCounts[4]++;
			}
		}

		this.updateAnimation();
		if (Game.hasBit(Game.cheatFlags, 64) && (Game.keyPressed(2) || Game.keyPressed(8))) {
			if (Game.keyPressed(2)) {
				debugTextIndex--;
			} else {
				debugTextIndex++;
			}

			if (debugTextIndex < 72) {
				debugTextIndex = 72;
			} else if (debugTextIndex > 101) {
				debugTextIndex = 101;
			}

			messageTimer = -100;
			message = null;
			showMessage(Game.texts[debugTextIndex], 100);
		}

		if (this.state != 0) {
			idleCounter = 0;
		} else {
			idleCounter += Game.frameTime;
			if (idleCounter > 15000) {
				idleCounter = 0;
				this.sayRandomLine(0, -1);
			}
		}

		if (messageTimer > -100) {
			--messageTimer;
		}

		if (message != null) {
			messageScroll += 30;
			if (messageTimer <= 0) {
				message = null;
			}
		}

		if (super.state == 20) {
			this.handleInput();
			this.updateFall();
			this.clearFlag(131072);
			this.wasHit = false;
		} else {
			if (this.isFalling()) {
				this.startFall();
			}

			if (this.isBusy()) {
				this.pendingAction = 0;
			} else {
				if (super.state == 13 || super.state == 17) {
					this.pendingAction = 0;
				}

				if (super.state == 11) {
					int[] next = new int[2];
					if (Entity.stepAlongPath(walkPath, 1792, walkState, next) == 1) {
						this.resetToIdle();
						this.state = 0;
						return;
					}

					int[] delta = Game.vectorBetween(next, this.pos);
					this.heading = (byte) Game.nearestDir(delta, Game.dirUnit);
					this.playAction(5, false);
					this.moveTo(next);
					next[0] = walkState[5];
					next[1] = walkState[6];
					if (Game.withinRange(next, this.pos, 10 << 8)) {
						this.resetToIdle();
						int[] finalDelta = Game.vectorBetween(next, this.pos);
						this.heading = (byte) Game.nearestDir(finalDelta, Game.dirUnit);
						this.moveTo(next);
						this.state = 0;
					}

					return;
				}

				if (super.state == 18) {
					if (!carriers[carrierIndex].active) {
						this.resetToIdle();
						carriers = null;
						this.clearFlag(16384);
						this.unlockInput(2);
						return;
					}

					carriers[0].tick();
					carriers[1].tick();
					Game.copyPos(this.pos, carriers[carrierIndex].pos);
					if (castSkill >= 0) {
						int offsetX = castOffsetX();
						int offsetY = castOffsetY();
						--castTimer;
						if (castTimer <= 0) {
							this.clearFlag(16384);
							carrierIndex = 1;
							Entity.spawnEffect(16, castSkill + 10, 31, this.pos[0] + offsetX, this.pos[1] + offsetY, 2);
							castSkill = -1;
						} else if (Game.keyPressed(numberKeys[castSkill])) {
							Entity.spawnEffectEx(16, castSkill + 10, -1, this.pos[0] + offsetX, this.pos[1] + offsetY,
									0, 0, 10, 1);
							castSkill = -1;
						} else {
							this.hintIcon = castSkill + 10;
						}
					}

					if (this.wasHit) {
						this.health = 0;
						this.resetToIdle();
						this.die();
					}

					return;
				}

				if (this.hasItem(6)) {
					this.dropCheck = 1;
				} else if (!Game.inCutscene && this.dropCheck > 0) {
					--this.dropCheck;
					if (this.dropCheck == 0) {
						int radius = 60 << 8;
						this.dropCheck = 1;
						int[] spot = new int[2];

						// look for a free spot around the hero to drop an item
						for (byte dir = 0; dir < 8; ++dir) {
							spot[0] = Entity.offsetX(this.pos[0], dir, radius);
							spot[1] = Entity.offsetY(this.pos[1], dir, radius);
							if (Game.lineOfSight(spot[0] / 256, spot[1] / 256, this.pos[0] / 256, this.pos[1] / 256,
									40, null)) {
								rectBufArr[0] = spot[0] - (5 << 8);
								rectBufArr[1] = spot[1] - (5 << 8);
								rectBufArr[2] = spot[0] + (5 << 8);
								rectBufArr[3] = spot[1] + (5 << 8);
								boolean occupied = false;

								for (int i = 0; i < Entity.entityCount; ++i) {
									Entity other;
									if ((other = Entity.entities[i]) != null && other.blocks(this, 1)
											&& Entity.overlaps(rectBufArr, other.bounds)) {
										occupied = true;
										break;
									}
								}

								if (!occupied) {
									this.dropCheck = 0;
									Entity item = new Entity(4, spot[0], spot[1],
											new int[] { 10, 1, 1, 0, 22, 0, 1, 0, 18, 0 });
									Entity.addEntity(item);
									item.applyHit(100);
									break;
								}
							}
						}
					}
				}

				if (this.health <= 0) {
					if (this.state != -1) {
						this.die();
					} else if (this.animFinished()) {
						Game.endLevel();
					}

				} else {
					if (Game.gameMode != 3 && stunTime <= 0 && this.state == 0) {
						this.regenTick += Game.frameTime;
						if (this.regenTick >= this.regenInterval + 1000) {
							this.regenTick = this.regenInterval;
							this.health += this.regenAmount;
							if (this.health > this.maxHealth) {
								this.health = this.maxHealth;
							}
						}
					} else {
						this.regenTick = 0;
					}

					if (4 == Game.tutorialStep && this.findNearbyPickup() >= 0) {
						this.hintIcon = 46;
					}

					if (Game.hasBit(Game.cheatFlags, 4)) {
						Entity.refill(this.mainSlot);
						if (this.altSlot != null) {
							Entity.refill(this.altSlot);
						}
					}

					if (20 == super.state) {
						this.wasHit = false;
					}

					if (this.wasHit) {
						Game.clearVector(this.velocity);
						this.wasHit = false;
						if (Game.hasBit(Game.cheatFlags, 2)) {
							this.health = this.maxHealth;
						}

						if (super.state != 3) {
							this.invulnTimer = 12;
							this.teamFlags &= ~4;
							if (super.state != 8 && super.state != 4) {
								super.state = 3;
								this.playAction(20, false);
								Game.playSfx(14, 1, true, 1);
							}

							return;
						}
					}

					if (Game.hasBit(this.drawFlags, 536870912)) {
						if (super.state == 8) {
							this.updateDriving();
						}

						return;
					}

					this.handleInput();
					this.processEvents();
					if (super.state != 2) {
						Entity.tickSlot(this.mainSlot);
					}

					if (!Entity.isEmpty(this.mainSlot) && Entity.needsReload(this.mainSlot)
							&& !Entity.isReloading(this.mainSlot)) {
						Entity.reload(this.mainSlot);
					} else if (this.pendingAction == 3 && 2 != super.state && 9 != super.state && 5 != super.state
							&& 10 != super.state && 13 != super.state && 17 != super.state && 4 != super.state
							&& 21 != super.state && 22 != super.state) {
						if (!Entity.isEmpty(this.mainSlot)) {
							if (Entity.canFire(this.mainSlot)) {
								this.resetToIdle();
								super.state = 2;
								if (this.mainSlot[0] == 4) {
									this.playAction(40, false);
								} else {
									this.playAction(10, false);
								}
							}

							return;
						}

						this.pendingAction = 0;
						this.fireMain();
					}

					if (super.state != 0 && super.state != 2 && super.state != 4 && super.state != 9) {
						this.target = null;
					}

					switch (super.state) {
					case 1:
						++this.animTick;
						if (this.pendingAction != 2) {
							this.resetToIdle();
							break;
						}

						if (this.hasMode(1)) {
							this.walk(false);
						} else if (this.direction == this.heading && !this.hasFlag(2048)) {
							this.applySpeed(1792);
						} else {
							this.heading = this.direction;
							this.animTick = 0;
							this.playAction(5, false);
							this.applySpeed(1792);
							this.clearFlag(2048);
						}

						this.pendingAction = 0;
						return;
					case 2:
						if (this.pendingAction == 3 && !Entity.isEmpty(this.mainSlot)) {
							this.fireMain();
							this.pendingAction = 0;
						} else if (this.animFinished()) {
							this.resetToIdle();
						}

						if (this.animFinished()) {
							if (this.mainSlot[0] == 4) {
								this.resetToIdle();
								break;
							}

							return;
						}
						break;
					case 3:
						if (this.pendingAction == 4) {
							this.resetToIdle();
							this.useSecondary();
							this.pendingAction = 0;
						} else if (this.animFinished()) {
							this.resetToIdle();
						}
						break;
					case 4:
						throwing: {
							if (!this.carrying && this.altSlot[0] != 2) {
								if (this.frame == 2 && this.frameTick == 0) {
									int[] muzzle = this.getMuzzlePos(this.altSlot[0]);
									Entity shot;
									if (this.target != null) {
										int[] aim = new int[2];
										aim[0] = (this.target.bounds[0] + this.target.bounds[2]) / 2;
										aim[1] = (this.target.bounds[1] + this.target.bounds[3]) / 2;
										shot = Entity.spawnProjectile(this.altSlot[0], muzzle,
												Game.vectorBetween(aim, muzzle), 3, 0);
									} else {
										shot = Entity.spawnProjectile(this.altSlot[0], muzzle,
												Game.dirUnit[this.heading], 3, 0);
									}

									shot.velocity[2] = 0;
									if (super.faction == 1 && shot != null) {
										shot.faction = 1;
									}

									Mount.alertAt(this.pos);
									Entity.setSlotFlag(this.altSlot, 1);
									this.target = null;
								}
							} else if (!this.carrying && this.frame == 2 && this.frameTick == 0
									|| this.carrying && this.frame == 6 && this.frameTick == 0) {
								Entity aimAt;
								if (this.carrying) {
									aimAt = Entity.byId[this.throwTargetId];
								} else {
									if (Entity.isEmpty(this.altSlot)) {
										break throwing;
									}

									aimAt = this.findTarget(false, true, this.altSlot[0]);
								}

								int arc = this.heading < 4 ? 1 : 0;
								int effect;
								if (this.carrying) {
									arc = this.heading < 4 ? 2 : 3;
									effect = this.heading + 6;
								} else {
									effect = 5;
								}

								if (aimAt != null) {
									Entity.throwAt(this.pos, aimAt.pos, 3, 100, arc, effect, 5, -1);
								} else {
									Entity.throwToward(this.pos, Game.dirUnit[this.heading], 45, 7 << 10, 3, 100, arc,
											effect, 5, -1);
								}

								if (!this.carrying) {
									Entity.setSlotFlag(this.altSlot, 1);
								}
							}
						}
						if (this.animFinished()) {
							if (this.carrying) {
								this.carrying = false;
								this.clearFlag(16384);
							}

							this.resetToIdle();
						}
						break;
					case 6:
						this.animTick += 3;
						break;
					case 8:
						this.updateDriving();
						break;
					case 9:
						if (this.animFinished()) {
							if (this.target != null) {
								this.target.applyHit(99999);
							}

							this.resetToIdle();
						}
						break;
					case 10:
						if (this.pendingAction == 6 || this.pendingAction == 0 || this.pendingAction == 3) {
							this.pendingAction = 0;
							Entity.advancePath(this.path);
							boolean placed;
							if (Entity.pathDone(this.path)) {
								int mode = 0;
								if (Entity.isLarge(this.targetIndex)) {
									mode = 2;
								}

								int[] at;
								if (this.targetIndex >= 0 && Entity.byId[this.targetIndex] != null) {
									at = Entity.byId[this.targetIndex].pos;
								} else {
									at = this.pos;
								}

								Entity marker = new Entity(4, 23, at[0], at[1], (byte) 0, (byte) 26);
								marker.params = new int[4];
								marker.params[0] = 2000;
								marker.params[1] = mode;
								marker.params[2] = this.targetIndex;
								marker.setup();
								Entity.addEntity(marker);
								this.spawned = marker;
								if (this.attacker != null) {
									this.attacker.remove();
								}

								this.path = null;
								placed = true;
							} else {
								placed = false;
							}

							if (!placed) {
								return;
							}
						}

						this.resetToIdle();
						break;
					case 13:
						Mount ride = this.mount;
						if (ride.vars[22] == 1 && ride.state == 6 && Game.keyPressed(1)) {
							this.dismount();
						} else {
							controls: {
								Mount car = this.mount;
								if (car.health > 0) {
									car.vars[5] = 0;
									if (car.state != 7 && car.state != 3) {
										if (Game.keyActive(16350)) {
											int dir = -1;
											if (Game.keyActive(1024 + 4)) {
												dir = 0;
											} else if (Game.keyActive(256 + 2048)) {
												dir = 4;
											} else if (Game.keyActive(4096 + 16)) {
												dir = 6;
											} else if (Game.keyActive(8192 + 64)) {
												dir = 2;
											}
											if (dir != -1) {
												int[] offset = new int[2];
												Game.scaleVec(1024, Game.dirUnit[dir], offset);
												Game.add(car.pos, offset, offset);
												int[] rect = new int[4];
												Game.offsetRect(Mount.bodyOffsets, rect, offset);
												if (Game.rectFree(rect, 8, null)) {
													Game.scaleVec(1024, Game.dirUnit[dir], car.velocity);
													car.setDriveMode(1);
													break controls;
												}
											}
										}

										if (Game.keyActive(1024 + 4)) {
											if (car.vars[3] == 0) {
												car.pressControl(1);
											} else if (car.vars[3] == 4) {
												car.pressControl(2);
											} else {
												car.vars[11] = 0;
											}
										} else if (Game.keyActive(8192 + 512 + 64)) {
											if (car.vars[3] == 2) {
												car.pressControl(1);
											} else if (car.vars[3] == 6) {
												car.pressControl(2);
											} else {
												car.vars[11] = 2;
											}
										} else if (Game.keyActive(256 + 2048)) {
											if (car.vars[3] == 4) {
												car.pressControl(1);
											} else if (car.vars[3] == 0) {
												car.pressControl(2);
											} else {
												car.vars[11] = 4;
											}
										} else if (Game.keyActive(16 + 4096 + 128)) {
											if (car.vars[3] == 6) {
												car.pressControl(1);
											} else if (car.vars[3] == 2) {
												car.pressControl(2);
											} else {
												car.vars[11] = 6;
											}
										}

										if (Game.keyPressed(8)) {
											car.pressControl(32);
										}

										if (Game.keyPressed(2)) {
											car.pressControl(64);
										}

										if (Game.keyActive(16384 + 32) && !Entity.isEmpty(car.gunSlot)) {
											car.pressControl(16);
										}

										if (!Game.hasBit(car.vars[5], 3)) {
											if (car.vars[12] > 0) {
												car.vars[12]--;
											}

											if (car.vars[12] == 0) {
												// turn toward the wanted direction the short way round
												int current = car.vars[3];
												int wanted = car.vars[11];
												int diff = wanted - current;
												int over = Math.abs(diff) - 4;
												int turn = over > 0 ? -diff : over < 0 ? diff : 0;

												if (turn > 0) {
													car.pressControl(4);
													car.vars[12] = 2;
												} else if (turn < 0) {
													car.pressControl(8);
													car.vars[12] = 2;
												}
											}
										}
									}
								}
							}

							Game.copyPos(this.pos, this.mount.pos);
							Game.clearVector(this.velocity);
						}
						break;
					case 14:
						if (this.easeSteps > 0) {
							this.pos[0] = (this.easeSteps - 1) * this.pos[0] + this.targetX;
							this.pos[0] /= this.easeSteps;
							this.pos[1] = (this.easeSteps - 1) * this.pos[1] + this.targetY;
							this.pos[1] /= this.easeSteps;
							--this.easeSteps;
						}
						break;
					case 16:
						if (this.animFinished()) {
							this.finishDismount();
						}
						break;
					case 17:
						if (!Game.withinRange(this.pos, pushCenter, pushRange)) {
							this.resetToIdle();
							if (pushEndSound != -1) {
								Game.playSound(pushEndSound, 0);
							}
							break;
						}

						int anim = 0;
						switch (pushHeading) {
						case 0:
							anim = 12;
							break;
						case 2:
							anim = 32;
							break;
						case 4:
							anim = 18;
							break;
						case 6:
							anim = 14;
							break;
						default:
							break;
						}
						this.queueEvent(2, anim, null);
						switch (pushPhase) {
						case 0:
							int keys = 0;
							switch (pushHeading) {
							case 0:
								keys = 1024 + 4;
								break;
							case 2:
								keys = 8192 + 64;
								break;
							case 4:
								keys = 256 + 2048;
								break;
							case 6:
								keys = 4096 + 16;
								break;
							default:
								break;
							}
							if (Game.keyHeld(keys)) {
								int[] push = new int[2];
								Game.scaleVec(pushSpeed, Game.dirUnit[pushHeading], push);
								Game.copyPos(this.velocity, push);
								this.playAnimation(pushAnim, false);
								pushCounter = 0;
								pushPhase = 1;
							}
							break;
						case 1:
							++pushCounter;
							if (pushCounter >= pushFrames) {
								pushPhase = 0;
								this.playAnimation(pushEndAnim, false);
								Game.clearVector(this.velocity);
							}
							break;
						default:
							break;
						}
						break;
					case 19:
						--recoverTimer;
						this.pendingAction = 0;
						if (recoverTimer <= 0) {
							this.resetToIdle();
						}
						return;
					case 21:
						++this.animTick;
						this.pos[0] += Entity.offsetX(0, this.heading, 1664);
						this.pos[1] += Entity.offsetY(0, this.heading, 1664);
						if (this.heading == 0 && this.frame == 4) {
							this.heightOffset -= lungeHeight << 1;
						} else if (this.heading == 4 && this.frame == 2) {
							this.heightOffset += lungeHeight << 1;
						}

						if (this.animFinished()) {
							this.clearFlag(2048);
							this.clearFlag(16384);
							this.unlockInput(2);
							this.resetToIdle();
							this.heightOffset = 0;
						}

						this.pendingAction = 0;
						return;
					case 22:
						++this.animTick;
						this.applySpeed(2432);
						if (this.animFinished()) {
							this.setFlag(2048);
							this.clearFlag(16384);
							this.resetToIdle();
							return;
						}

						this.clearFlag(2048);
						return;
					default:
						break;
					}

					if (super.state != 13 && super.state != 17) {
						if (super.state != 2 && super.state != 4) {
							if (Entity.isEmpty(this.altSlot) && this.altSlot[0] == 4) {
								int[] swap = this.spareSlot;
								this.spareSlot = this.altSlot;
								this.altSlot = swap;
							}

							if (this.hasItem(4)) {
								this.overlay = Game.sprites[34];
							} else {
								this.overlay = null;
							}
						}

						if (this.animFinished() || super.state == 0) {
							if (this.pendingAction == 5 && this.mainSlot[0] != 4) {
								this.heading = this.direction;
								super.state = 6;
								this.playAction(56, false);
								this.applySpeed(2432);
							} else if (this.pendingAction == 2) {
								if (this.heading == this.direction) {
									++this.animTick;
								}

								super.state = 1;
								if (this.hasMode(1)) {
									this.walk(true);
								} else {
									this.heading = this.direction;
									this.animTick = 0;
									this.playAction(5, false);
									this.applySpeed(1792);
									this.clearFlag(2048);
								}

								this.pendingAction = 0;
							} else if (this.pendingAction == 4) {
								this.useSecondary();
							} else if (this.pendingAction == 8) {
								int slot;
								if (4 != super.state && Entity.pickups != null
										&& (slot = this.findNearbyPickup()) >= 0) {
									Entity pickup = Entity.pickups[slot];
									this.throwTargetId = pickup.vars[5];
									pickup.attached.remove();
									pickup.remove();
									Entity.pickups[slot] = null;
									super.state = 4;
									this.cooldown = 10;
									Entity aimAt;
									if ((aimAt = Entity.byId[this.throwTargetId]) != null) {
										this.heading = this.directionTo(aimAt.pos[0], aimAt.pos[1], true);
									}

									this.playAction(146, false);
									this.carrying = true;
									this.setFlag(16384);
								}
							} else if (this.animFinished()) {
								this.resetToIdle();
								if (!Entity.isEmpty(this.mainSlot) && Entity.needsReload(this.mainSlot)) {
									this.startReload();
								}
							}

							this.pendingAction = 0;
						}

					}
				}
			}
		}
	}

	public final void clampToView() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		Game.viewRect[0] = Game.camera[0] + 3;
		Game.viewRect[1] = Game.camera[1] + 3;
		Game.viewRect[2] = Game.camera[0] + 240 - 3;
		Game.viewRect[3] = Game.camera[1] + 301 - 3;
		if (Entity.world.scrollMode == 0) {
			if (Game.edgeLocks[0] > 0 && this.pos[0] / 256 <= Game.viewRect[0]) {
				this.pos[0] = Game.viewRect[0] << 8;
			}

			if (Game.edgeLocks[2] > 0 && this.pos[0] / 256 >= Game.viewRect[2]) {
				this.pos[0] = Game.viewRect[2] << 8;
			}

			if (Game.edgeLocks[1] > 0 && this.pos[1] / 256 <= Game.viewRect[1]) {
				this.pos[1] = Game.viewRect[1] << 8;
			}

			if (Game.edgeLocks[3] > 0 && this.pos[1] / 256 >= Game.viewRect[3]) {
				this.pos[1] = Game.viewRect[3] << 8;
			}
		}

	}

	final void die() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		this.health = 0;
		Game.onPlayerDeath();
		Game.playSfx(15, 1, true, 1);
		if (super.state == 8) {
			this.mount.die();
			this.mount = null;
		}

		this.resetToIdle();
		if (20 == super.state) {
			this.playAnimation(133, false);
		} else {
			this.playAnimation(106, false);
		}

		this.setFlag(64);
		super.state = -1;
	}

	final void resetToIdle() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		Game.clearVector(this.velocity);
		this.speed = 7 << 8;
		this.path = null;
		this.animTick = 0;
		if (super.state == -1) {
			return;
		}
		super.state = 0;
		this.playAction(0, false);
		if (this.hasMode(1)) {
			this.playAction(45, false);
			this.setFlag(2048);
		} else {
			this.clearFlag(2048);
		}
	}

	public final boolean hasItem(int type) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return false;
		}
		int[] slot = null;
		if (this.mainSlot != null && this.mainSlot[0] == type) {
			slot = this.mainSlot;
		}

		if (this.spareSlot != null && this.spareSlot[0] == type) {
			slot = this.spareSlot;
		}

		if (this.altSlot != null && this.altSlot[0] == type) {
			slot = this.altSlot;
		}

		if (slot != null && slot[2] > 0) {
			return true;
		}
		return false;
	}

	public final void addAmmo(int type, int amount, boolean primary) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (amount <= 0) {
			return;
		}

		if (primary) {
			if (type == 0) {
				type = 6;
			}

			if (type == 6) {
				Entity.refill(this.mainSlot);
				return;
			}
		} else {
			if (this.altSlot[0] == type) {
				Entity.addToSlot(this.altSlot, amount);
				return;
			}

			Entity.addToSlot(this.spareSlot, amount);
			if (type == 4) {
				int[] swap = this.altSlot;
				this.altSlot = this.spareSlot;
				this.spareSlot = swap;
				this.overlay = Game.sprites[34];
			}
		}

	}

	private void useSecondary() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (4 == super.state) {
			return;
		}
		if (Entity.isEmpty(this.altSlot)) {
			return;
		}

		if (!this.carrying && this.altSlot[0] != 2) {
			this.target = this.findTarget(false, false, this.altSlot[0]);
			if (this.target != null) {
				this.heading = this.directionTo(this.target.pos[0], this.target.pos[1], true);
			}

			this.playAction(40, false);
			super.state = 4;
			this.cooldown = 12;
		} else {
			this.sayRandomLine(1, -1);
			this.playAction(25, false);
			super.state = 4;
		}

		this.cooldown = this.sprite.getFlag(this.animId);
	}

	private void fireMain() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		this.targetFound = false;
		if (this.target == null || this.target.health <= 0 || !this.target.isVisible()) {
			if (this.mainSlot[0] == 4) {
				this.target = this.findTarget(false, false, this.altSlot[0]);
			} else {
				this.target = this.findTarget(true, false, 6);
			}
		}

		if (this.target != null) {
			this.heading = this.directionTo(this.target.pos[0], this.target.pos[1], true);
		}

		if (this.target != null && this.targetFound) {
			super.state = 9;
			this.playAction(15, false);
			Game.playSfx(11, 1, true, 1);
		} else if (!Entity.consumeShot(this.mainSlot)) {
			if (!Entity.isEmpty(this.mainSlot) && Entity.needsReload(this.mainSlot)) {
				this.startReload();
			}
		} else {
			if (this.mainSlot[0] == 4) {
				this.playAction(40, false);
			} else {
				this.playAction(10, false);
			}

			int[] muzzle = this.getMuzzlePos(this.mainSlot[0]);
			Entity shot;
			if (this.target != null && (this.mainSlot[0] != 6 || Entity.isShootable(this.target))) {
				int[] aim = new int[2];
				aim[0] = (this.target.bounds[0] + this.target.bounds[2]) / 2;
				aim[1] = (this.target.bounds[1] + this.target.bounds[3]) / 2;
				if (this.mainSlot[7] > 30) {
					shot = Entity.spawnProjectile(this.mainSlot[0], muzzle, Game.vectorBetween(aim, muzzle), 3,
							this.mainSlot[7]);
				} else {
					shot = Entity.spawnProjectile(this.mainSlot[0], muzzle, Game.vectorBetween(aim, muzzle), 3, 0);
				}

				if (this.mainSlot[0] == 6 && this.target.typeId == 103) {
					Game.checkLine(this.pos, this.target.pos, 1);
				}

				if (this.target.typeId != 103) {
					if (this.mainSlot[0] != 6 || this.target.getTargetHeight() == 30 << 8) {
						shot.velocity[2] = 0;
					}
				} else if (this.mainSlot[0] == 6 && Game.checkLine(this.pos, this.target.pos, 1)) {
					shot.velocity[2] = 0;
				}
			} else {
				if (this.mainSlot[7] > 30) {
					shot = Entity.spawnProjectile(this.mainSlot[0], muzzle, Game.dirUnit[this.heading], 3,
							this.mainSlot[7]);
				} else {
					shot = Entity.spawnProjectile(this.mainSlot[0], muzzle, Game.dirUnit[this.heading], 3, 0);
				}

				shot.velocity[2] = 0;
			}

			if (super.faction == 1) {
				if (shot != null) {
					shot.faction = 1;
				}

				shot.setFlag(16);
			}

			this.spawnFlash(this.getMuzzlePos(6));
			Mount.alertAt(this.pos);
		}

		Game.clearVector(this.velocity);
	}

	private void startReload() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (this.lastUseTick + Entity.weaponTable[this.mainSlot[0]][6] > Game.frameCounter) {
			return;
		}
		this.lastUseTick = Game.frameCounter;

		super.state = 5;
		this.playAction(20, false);
		messageTimer = -100;
		showMessage(Game.texts[110], 100);
	}

	public final void lockInput(int mask) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		this.inputLocks |= mask;
		this.promptKey = -2;
	}

	public final void unlockInput(int mask) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		this.inputLocks &= ~mask;
		if (this.inputLocks == 0) {
			this.promptKey = -1;
		}

	}

	private void handleInput() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (Game.inputLocked) {
			return;
		}
		if (this.skillTimer > 0) {
			--this.skillTimer;
			if (Game.keyPressed(numberKeys[this.skillIndex])) {
				super.state = 14;
				this.heading = 6;
				this.playAnimation(this.skillAnim, false);
				this.setFlag(16384);
				Game.clearVector(this.velocity);
				this.lockInput(2);
				Game.clearInput();
				this.skillTimer = -1;
				this.setFlag(64);
				if (this.targetX >= 0 && this.targetY >= 0) {
					this.easeSteps = 10;
				}

				Entity.spawnEffect(16, this.skillIndex + 10, -1, (this.bounds[2] + this.bounds[0]) / 2, this.bounds[1],
						1);
				this.skillSound = -1;
			} else {
				this.hintIcon = this.skillIndex + 10;
			}
		} else if (this.skillTimer == 0) {
			if (this.skillSound >= 0) {
				Game.stopSound(this.skillSound, -1);
			}

			Entity.spawnEffect(16, this.skillIndex + 10, 31, (this.bounds[2] + this.bounds[0]) / 2, this.bounds[1], 2);
			--this.skillTimer;
		}

		if (super.state == 15) {
			return;
		}
		if (this.promptKey == -2) {
			return;
		}

		if (this.promptKey >= 0) {
			Game.keyMask = numberKeys[this.promptKey];
			if (Game.keyPressed(-1) && this.attacker != null) {
				this.attacker.remove();
				this.attacker = null;
			}
		}

		byte dir = -1;
		int[] dirKeys = new int[] { 1024 + 4, 8, 8192 + 64, 512, 256 + 2048, 128, 4096 + 16, 2 };

		for (byte i = 0; i < dirKeys.length; ++i) {
			if (Game.keyHeld(dirKeys[i])) {
				dir = i;
				if (i == this.heading) {
					break;
				}
			}
		}

		for (byte i = 0; i < dirKeys.length; ++i) {
			if (Game.keyPressed(dirKeys[i])) {
				dir = i;
			}
		}

		// a straight direction two steps away is reached through the diagonal in between
		if (dir >= 0 && dir % 2 == 0) {
			int turn = dir - this.heading;
			if (turn == -2) {
				dir = (byte) (this.heading - 1);
			} else if (turn == 2) {
				dir = (byte) (this.heading + 1);
			} else if (turn == -6) {
				dir = 7;
			} else if (turn == 6) {
				dir = 7;
			}
		}

		if (dir >= 0) {
			this.direction = dir;
			this.pendingAction = 2;
			if (System.currentTimeMillis() <= 300L + Game.lastKeyTime
					&& (Game.pendingKeys & 16350) != 0
					&& Game.pendingKeyCount >= 2) {
				Game.pendingKeys = -1;
				Game.pendingKeyCount = 0;
			}

			byte wanted = this.direction;
			boolean dashing = false;
			if (this.hasFlag(2048) && this.heading == wanted && wanted % 2 == 0) {
				dashing = true;
			}

			if (dashing) {
				this.dashTimer += Game.frameTime;
				if (this.dashTimer > 500 && (super.state == 1 || super.state == 0) && this.canDash(wanted)) {
					this.lungeTarget[0] = Entity.offsetX(this.pos[0], wanted, 10 << 8);
					this.lungeTarget[1] = Entity.offsetY(this.pos[1], wanted, 10 << 8);
					this.heading = wanted;
					super.state = 21;

					if (this.heading == 0) {
						this.playAnimation(135, false);
					} else if (this.heading == 2) {
						this.playAnimation(136, false);
					} else if (this.heading == 4) {
						this.playAnimation(137, false);
					} else if (this.heading == 6) {
						this.playAnimation(136, false);
						this.setFlag(1);
					}

					this.setFlag(16384);
					this.lockInput(2);
					if (this.heading == 0) {
						this.heightOffset += lungeHeight;
					} else if (this.heading == 4) {
						this.heightOffset -= lungeHeight;
					} else {
						this.heightOffset += lungeHeight;
					}
				}
			} else {
				this.dashTimer = 0;
			}
		}

		if (this.cooldown > 0) {
			--this.cooldown;
		}

		if (Game.keyPressed(16416) || this.mainSlot != null && this.mainSlot[0] == 6 && Game.keyHeld(16416)) {
			this.pendingAction = 3;
		} else if (this.cooldown <= 0 && Game.keyPressed(1)) {
			this.pendingAction = 4;
		} else if (Game.keyPressed(262144)) {
			this.pendingAction = 8;
		}

		stun: {
			if (stunTime > 0) {
				this.hintIcon = 15;
				if (this.pendingAction != 2) {
					this.pendingAction = 0;
				}

				if (Game.keyPressed(16416)) {
					if (super.state != 19) {
						this.resetToIdle();
						this.playAnimation(129, false);
						if (this.heading >= 4) {
							this.setFlag(1);
						}

						super.state = 19;
					}

					recoverTimer = 20;
					stunTime -= 10;
					if (stunTime <= 0) {
						this.resetToIdle();
						break stun;
					}
				}

				if (Game.frameCounter % 10 == 0) {
					--this.health;
				}

				if (Game.timeTicks % 4L == 0L) {
					this.blinkMode = 1;
				} else {
					this.blinkMode = 0;
				}
			}
		}

		if (super.state == 20) {
			this.pendingAction = 0;
		}

		Game.keyMask = -1;
	}

	private Entity findTarget(boolean near, boolean visibleOnly, int weaponType) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return null;
		}
		rectBufArr[1] = this.bounds[1] - (5 << 8);
		rectBufArr[0] = this.bounds[0] - (10 << 8);
		rectBufArr[3] = this.bounds[3] + (10 << 8);
		rectBufArr[2] = this.bounds[2] + (10 << 8);
		Entity best = null;
		int bestPriority = 0;
		int aheadX = this.pos[0] + (Entity.dirTable[0][this.heading << 1] << 8);
		int aheadY = this.pos[1] + (Entity.dirTable[0][(this.heading << 1) + 1] << 8);
		int priority = 0;
		int bestScore = 0;

		for (int i = 0; i < Entity.entities.length; ++i) {
			Entity other;
			if ((other = Entity.entities[i]) != null && other.health > 0 && other.health < 700
					&& (other.teamFlags & 3) != 0) {
				if (near) {
					int range = 2;
					if (other.typeId >= 100) {
						range = 4;
					}

					if (!Game.lineOfSight(aheadX / 256, aheadY / 256, other.pos[0] / 256, other.pos[1] / 256, range,
							null)) {
						continue;
					}
				}

				int[] aimPoint;
				if (other.typeId != 10 && other.typeId != 100 && other.typeId != 104 && other.typeId != 103) {
					aimPoint = Game.point((other.bounds[0] + other.bounds[2]) / 2, (other.bounds[1] + other.bounds[3]) / 2);
				} else if (Entity.isShootable(other)) {
					if (Game.inCone(this.pos, other.pos, Game.dirUnit[this.heading], 10 << 10, 90)) {
						this.targetFound = true;
						return other;
					}

					aimPoint = other.pos;
				} else {
					aimPoint = Game.point((other.bounds[0] + other.bounds[2]) / 2, (other.bounds[1] + other.bounds[3]) / 2);
				}

				priority = 0;
				if (other.typeId == 107) {
					if (weaponType == 6 || other.state == 5) {
						continue;
					}

					priority = 3;
				} else if (other.worldMode == 1) {
					priority = 1;
				} else if (other.isHostile()) {
					priority = 2;
				} else if (Entity.distance(this.pos[0], this.pos[1], other.pos[0], other.pos[1]) < 30 << 8) {
					priority = 1;
				}

				if ((other.typeId >= 100 || other.typeId >= 10 && other.health < 500 && other.isHostile())
						&& priority >= bestPriority) {
					Game.sub(aimPoint, this.pos, tmpVecArr);
					int dist;
					if ((dist = Game.length(tmpVecArr)) <= (50 << 10)) {
						tmpVecArr[0] = Game.fixedDiv(tmpVecArr[0], dist);
						tmpVecArr[1] = Game.fixedDiv(tmpVecArr[1], dist);
						int alignment;
						if ((alignment = Game.dot(Game.dirUnit[this.heading], tmpVecArr)) >= 0) {
							int score = alignment * 400 + ((50 << 10) - dist);
							if (priority >= bestPriority && (visibleOnly && other.isVisible() || !visibleOnly)
									&& score > bestScore) {
								bestPriority = priority;
								best = other;
								bestScore = score;
							}
						}
					}
				}
			}
		}

		return best;
	}

	public final void queueEvent(int type, int arg, Entity source) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		this.historyType[this.historyHead] = type;
		this.historyArg[this.historyHead] = arg;
		++this.historyHead;
		if (this.historyHead >= this.historyLen) {
			this.historyHead = this.historyLen - 1;
		}

		this.attacker = source;
	}

	private void processEvents() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (this.promptKey > -1) {
			this.promptKey = -1;
		}

		for (int i = 0; i < this.historyHead; ++i) {
			if (this.historyType[i] == 1) {
				if (super.state != 10) {
					this.hintIcon = 15;
					if (Game.keyPressed(16416)) {
						this.resetToIdle();
						super.state = 10;
						this.heading = 0;
						this.playAction(40, false);
						this.path = Entity.buildPath(0 << 8, 3 << 8, this.bounds, 255 << 8);
						this.targetIndex = this.historyArg[i];
						this.pendingAction = 6;
					}
				}
			} else if (this.historyType[i] == 2) {
				this.hintIcon = this.historyArg[i];
			} else if (this.historyType[i] == 3) {
				this.hintIcon = this.historyArg[i];
				if (this.promptKey >= -1) {
					this.promptKey = this.historyArg[i] - 10;
					if (this.promptKey < -1) {
						this.promptKey = -1;
					}
				}
			}
		}

		this.historyHead = 0;
	}

	public final int[] getHitBox() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return null;
		}
		int[] box = new int[4];
		Game.offsetRect(hitOffsetsArr, box, this.pos);
		return box;
	}

	public final int[] getActiveHitBox() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return null;
		}
		return super.state == 13 ? this.mount.getHitBox() : this.getHitBox();
	}

	protected final boolean isPlayer() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return false;
		}
		return true;
	}

	public final void draw(Graphics graphics, int offsetX, int offsetY) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		int savedBlink = this.blinkMode;
		if (Game.flashActive && Game.flashPhase == 2 && (this.blinkMode == 0 || this.blinkMode == 2)) {
			this.blinkMode = 3;
		}

		if (Game.hasBit(Game.cheatFlags, 2)) {
			this.sprite.scaled = true;
			int scale = this.sprite.scaleFactor;
			if (scale < (2 << 8 << 1) / 3) {
				scale += (1 << 8) / 80;
			}

			this.sprite.scaleFactor = scale;
		}

		if (Game.hasBit(this.drawFlags, 8388608)) {
			return;
		}
		if (super.state != 20 && 133 != this.animId && super.state != 21) {
			Game.copyPos(shadow.pos, this.pos);
			shadow.updateBounds();
			shadow.layout();
			if (!Game.inCutscene) {
				Game.copyPos(Game.shadowRect, shadow.bounds);
			}

			shadow.queueDraw();
		}

		if (18 == super.state) {
			if (Game.flashActive && Game.flashPhase == 2) {
				carriers[carrierIndex].blinkMode = 3;
			}

			carriers[carrierIndex].draw(graphics, offsetX, offsetY);
		} else {
			if (super.state == 21) {
				this.drawBody(graphics, this.lungeTarget[0] / 256 - offsetX, this.lungeTarget[1] / 256 - offsetY);
			} else {
				this.drawBody(graphics, this.pos[0] / 256 - offsetX, this.pos[1] / 256 - offsetY);
			}

			if (-1 == super.state && !Game.isFading() && 133 == this.animId) {
				Game.sprites[29].drawFrame(graphics, 21, this.frame, this.pos[0] / 256 - offsetX,
						this.pos[1] / 256 - offsetY, 0, 0, 0);
			}
		}

		if (this.overlay != null) {
			int drawX = this.pos[0] / 256 - offsetX;
			int drawY = this.pos[1] / 256 - offsetY;
			if (super.state == 21) {
				drawX = this.lungeTarget[0] / 256 - offsetX;
				drawY = this.lungeTarget[1] / 256 - offsetY;
			}

			this.sprite.drawPartWith(graphics, this.animId, this.frame, drawX, drawY, this.drawFlags, 0, 0,
					this.overlay);
		}

		if (stunTime > 0) {
			int iconX = this.pos[0] / 256 - offsetX;
			int iconY = this.pos[1] / 256 - offsetY;
			if (super.state == 0) {
				Entity.drawIcon(23, graphics, 33, iconX, iconY, 0);
			} else {
				Entity.drawIcon(23, graphics, 32, iconX, iconY, 0);
			}
		}

		this.drawOverlay(graphics, offsetX, offsetY);
		if (!Game.hasBit(Game.cheatFlags, 2)) {
			this.sprite.scaleFactor = 1 << 8;
		}

		this.sprite.scaled = false;
		this.blinkMode = savedBlink;
	}

	private void steerMount(int amount) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		int[] probe = new int[2];
		this.mount.probeTurn(probe, 4096, amount);
		if (!this.isFree(probe, 0, 0)) {
			return;
		}

		this.mount.turn(amount);
	}

	private void updateDriving() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (!Game.tipShown) {
			Game.showTip(11, 1);
		}

		if (!Game.keyPressed(4096 + 16) && !Game.keyHeld(4096 + 16)) {
			if (!Game.keyPressed(8192 + 64) && !Game.keyHeld(8192 + 64)) {
				if (!Game.keyPressed(1024 + 4) && !Game.keyHeld(1024 + 4)) {
					if (!Game.keyPressed(256 + 2048) && !Game.keyHeld(256 + 2048)) {
						if (Game.keyPressed(16416)) {
							Game.clearInput();
							this.pendingAction = 0;
							int[] box = this.mount.getHitBox();
							int[] center = new int[] { box[0] + (box[2] - box[0]) / 2, box[1] + (box[3] - box[1]) / 2 };
							boolean found = false;
							int angle = this.mount.vars[1];
							int[] exit = null;

							// try the four sides of the vehicle, starting with the one it faces
							for (int i = 0; i < 4; ++i) {
								int[] spot = new int[2];
								if (angle > 315 || angle < 45) {
									spot[0] = box[0] - hitOffsetsArr[2] - 256;
									spot[1] = center[1];
								} else if (angle > 45 && angle < 135) {
									spot[0] = center[0];
									spot[1] = box[1] - hitOffsetsArr[3] - 256;
								} else if (angle > 135 && angle < 225) {
									spot[0] = box[2] - hitOffsetsArr[0] + 256;
									spot[1] = center[1];
								} else {
									spot[0] = center[0];
									spot[1] = box[3] - hitOffsetsArr[1] + 256;
								}

								exit = spot;
								if (this.canPlaceAt(exit, 0, 0, 1, false, false)) {
									found = true;
									break;
								}

								angle += 90;
								angle %= 360;
							}

							if (found) {
								Game.copyPos(this.pos, exit);
							}

							this.mount.die();
							this.mount = null;
							this.heading = 0;
							this.resetToIdle();
							Game.onExitVehicle();
							return;
						}

						byte mountDir = this.mount.heading;
						int wanted = (mountDir * 360 / 16 + 270) % 360;
						int current;
						if ((current = this.mount.vars[1]) > wanted) {
							this.steerMount(-1);
						} else if (current < wanted) {
							this.steerMount(1);
						}
					} else {
						this.steerMount(5);
					}
				} else {
					this.steerMount(-5);
				}
			} else {
				this.steerMount(10);
			}
		} else {
			this.steerMount(-10);
		}

		int[] seat = new int[2];
		this.heading = (byte) this.mount.getSeatPos(seat);
		this.moveTo(seat);
		this.playAction(30, false);
	}

	public final boolean isDriving() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return false;
		}
		return super.state == 8;
	}

	public final void onHit(int damage, int source, int[] dir) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		this.applyHit(damage);
	}

	public final void applyHit(int damage) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (Game.hasBit(Game.cheatFlags, 2)) {
			return;
		}

		super.applyHit(damage);
	}

	protected final boolean canBeHit(int damage) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return false;
		}
		if (Game.hasBit(Game.cheatFlags, 2)) {
			return false;
		}
		if (this.hasFlag(16384)) {
			return false;
		}
		if (Game.hasBit(this.drawFlags, 131072)) {
			return false;
		}
		if (super.state != 3 && super.state != -1 && super.state != 8 && super.state != 13 && super.state != 14
				&& super.state != 16 && super.state != 17 && super.state != 18) {
			return true;
		}
		this.applyHit(damage);

		return false;
	}

	protected final boolean takeDamage(int damage, int[] dir) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return false;
		}
		if (this.isFalling()) {
			this.startFall();

			return false;
		}
		this.applyDamage(damage, dir);
		if (this.health == 0) {
			this.die();
			this.playAction(140, false);
			return false;
		}
		this.playAction(66, false);
		super.state = 3;

		Game.playSfx(14, 1, true, 1);
		return true;
	}

	public final void recover() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (this.health <= 0) {
			this.die();
		} else {
			this.resetToIdle();
		}

	}

	private void finishDismount() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		this.clearFlag(16384);
		this.unlockInput(2);
		this.moveTo(this.respawnPos);
		this.heightOffset = 0;
		this.resetToIdle();
	}

	private void dismount() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		int[] spot = new int[2];
		boolean found = false;
		int side = 0;

		for (int i = 0; i < 4; ++i) {
			Game.add(dirOffsets[i], this.pos, spot);
			if (this.isFree(spot, 0, 0)) {
				Game.copyPos(this.respawnPos, spot);
				found = true;
				side = i;
				break;
			}
		}

		if (!found) {
			return;
		}
		Game.clearInput();
		Mount ride;
		if ((ride = this.mount).state != 6) {
			ride.setDriveMode(2);
			ride.clearDriveMode(4);
		}

		if (ride.params[2] == 1) {
			ride.teamFlags = 3;
		} else {
			ride.teamFlags = 4;
		}

		ride.vars[15] = 0;
		this.mount = null;
		this.clearFlag(8388608);
		if (side == 0) {
			this.playAnimation(121, false);
		} else if (side == 1) {
			this.playAnimation(152, false);
		} else {
			this.finishDismount();
			return;
		}

		super.state = 16;
		this.heightOffset = 100 << 8;
	}

	protected final boolean isTargetable() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return false;
		}
		if (blocked) {
			return false;
		}
		if (this.hasFlag(16384)) {
			return false;
		}
		if (this.health > 0) {
			return true;
		}

		return false;
	}

	protected final boolean canCollideWith(Entity other) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return false;
		}
		if (super.state == 13) {
			return false;
		}
		if (other.worldMode == 0) {
			return false;
		}
		return true;
	}

	public final void pushBack(int force, int[] offset) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		Game.add(this.pos, offset, this.pos);

		if (this.velocity[0] == 0 || this.velocity[1] == 0) {
			this.knockBack(force, 32 << 5);
		} else {
			this.bounce();
		}

		Game.clearVector(this.velocity);
		this.updateBounds();
	}

	public final void pushBackRandom(int[] offset) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		Game.add(this.pos, offset, this.pos);

		if (this.velocity[0] == 0 || this.velocity[1] == 0) {
			this.knockBackBy(Game.random(8 << 6, 24 << 6), 5);
		} else {
			this.bounce();
		}

		Game.clearVector(this.velocity);
		this.updateBounds();
	}

	public final void move() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (this.isSliding()) {
			int steps = 10;

			// shorten the step until the hero stays inside every blocking area
			while (steps > 0) {
				Entity.tmpPos[0] = this.pos[0];
				Entity.tmpPos[1] = this.pos[1];
				this.pos[0] = this.velocity[0] * steps / 10;
				this.pos[1] = this.velocity[1] * steps / 10;
				Game.add(this.pos, Entity.tmpPos, this.pos);
				boolean outside = false;

				for (int i = 0; i < 10; ++i) {
					if (Entity.blockerIds[i] == 0) {
						continue;
					}

					Entity blocker = Entity.byId[Entity.blockerIds[i]];
					int[] box = this.getHitBox();
					int[] area = blocker.bounds;
					if (box[0] < area[0] || box[2] > area[2] || box[1] < area[1] || box[3] > area[3]) {
						outside = true;
						continue;
					}

					outside = false;
					break;
				}

				if (outside) {
					this.pos[0] = Entity.tmpPos[0];
					this.pos[1] = Entity.tmpPos[1];
					--steps;
					continue;
				}

				break;
			}
		} else {
			super.defaultMove();
		}

		this.updateBounds();
		this.clampToView();
	}

	public final void startSkill(int skill, int sound, int anim, int x, int y) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		if (skill == 10) {
			this.resetToIdle();
			this.clearFlag(64);
			this.clearFlag(16384);
			this.unlockInput(2);
		} else if (skill == 20) {
			this.pos[0] = x << 8;
			this.pos[1] = y << 8;
		} else {
			this.skillIndex = skill;
			this.skillTimer = 15;
			this.skillAnim = anim;
			this.skillSound = sound;
			this.targetX = x << 8;
			this.targetY = y << 8;
			if (this.skillSound >= 0) {
				Game.playSound(this.skillSound, 0);
			}

		}
	}

	static int castOffsetX() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return 0;
		}
		if (castSkill == 4) {
			return -(30 << 8);
		} else if (castSkill == 6) {
			return 30 << 8;
		} else {
			return 0;
		}
	}

	static int castOffsetY() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return 0;
		}
		if (castSkill != 2 && castSkill != 5) {
			if (castSkill == 8) {
				return 20 << 8;
			} else {
				return 0;
			}
		} else {
			return -(40 << 8);
		}
	}

	public final void stun() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (this.hasFlag(16384)) {
			return;
		}
		stunTime = 100;
		this.resetToIdle();
	}

	private void startFall() {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (20 != super.state && -1 != super.state) {
			this.resetToIdle();
			recoverTimer = 15;
			super.state = 20;
			this.playAnimation(131, false);
			this.unlockInput(2);
			this.setFlag(16384);
		}
	}

	private void updateFall() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		--recoverTimer;
		this.pendingAction = 0;
		this.hintIcon = 15;
		if (132 == this.animId) {
			if (this.animFinished()) {
				for (; this.isFalling(); this.pos[1] -= 1 << 8) {
				}

				this.pos[1] -= 1 << 8;
				this.resetToIdle();
				this.clearFlag(16384);
			}
		} else if (this.frame >= 2) {
			if (Game.keyPressed(16416)) {
				this.heading = 0;
				this.playAnimation(132, false);
				return;
			}

			if (recoverTimer <= 0) {
				this.resetToIdle();
				this.clearFlag(16384);
				this.die();
				this.heading = 0;
				this.playAnimation(133, false);
			}
		}

	}

	private boolean canDash(byte dir) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return false;
		}
		if (Game.tileIs(Entity.offsetX(this.pos[0] / 256, dir, 20), Entity.offsetY(this.pos[1] / 256, dir, 20), 74)) {
			int frames = this.sprite.getFlag(135);
			int dx = Entity.offsetX(this.pos[0], this.heading, 1664 * frames);
			int dy = Entity.offsetY(this.pos[1], this.heading, 1664 * frames);
			int[] box = new int[4];
			box[0] = hitOffsetsArr[0] + dx;
			box[1] = hitOffsetsArr[1] + dy;
			box[2] = hitOffsetsArr[2] + dx;
			box[3] = hitOffsetsArr[3] + dy;

			for (int i = 0; i < Entity.entityCount; ++i) {
				if (Entity.entities[i] != null && !Entity.entities[i].hasFlag(8388608)
						&& Entity.entities[i].blocks(this, 1) && Entity.overlaps(box, Entity.entities[i].getHitBox())) {
					return false;
				}
			}

			boolean hits;
			check: {
				if (this.worldMode == 0) {
					if (box[0] / 256 <= Game.viewRect[0]) {
						hits = true;
						break check;
					}
					if (box[1] / 256 <= Game.viewRect[1]) {
						hits = true;
						break check;
					}
					if (box[2] / 256 >= Game.viewRect[2]) {
						hits = true;
						break check;
					}
					if (box[3] / 256 >= Game.viewRect[3]) {
						hits = true;
						break check;
					}
				} else {
					if (box[0] <= 0) {
						hits = true;
						break check;
					}
					if (box[1] <= 0) {
						hits = true;
						break check;
					}
					if (box[2] / 256 >= Game.mapWidth * 20) {
						hits = true;
						break check;
					}
					if (box[3] / 256 >= Game.mapHeight * 20) {
						hits = true;
						break check;
					}
				}

				int left = box[0] / 256 / 20;
				int top = box[1] / 256 / 20;
				int right = box[2] / 256 / 20;
				int bottom = box[3] / 256 / 20;
				hits = false;

				tiles: for (int ty = top; ty <= bottom; ++ty) {
					for (int tx = left; tx <= right; ++tx) {
						if (Game.tileHas(tx, ty, 8)) {
							hits = true;
							break tiles;
						}
					}
				}
			}

			if (!hits) {
				return true;
			}
		}

		return false;
	}

	private void walk(boolean restart) {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return;
		}
		++this.animTick;
		byte current;
		if ((current = this.heading) < 0) {
			current = 0;
		}

		int turn = Game.absValue(current - this.direction);
		if (turn > 4) {
			turn = 8 - turn;
		}

		if (turn < 2) {
			this.heading = this.direction;
			this.applySpeed(1792);
			if (this.direction % 2 == 0 && this.canDash(this.direction)) {
				this.resetToIdle();
				return;
			}

			if (turn == 0) {
				byte dir = this.direction;
				int tileX = Entity.offsetX(this.pos[0] / 256, dir, 20);
				int tileY = Entity.offsetY(this.pos[1] / 256, dir, 20);
				boolean ledge = false;
				if (!Game.tileFlag(tileX, tileY, 65535)) {
					for (int i = 0; i < 2; ++i) {
						tileX = Entity.offsetX(tileX, dir, 20);
						tileY = Entity.offsetY(tileY, dir, 20);
						if (Game.tileFlag(tileX, tileY, 1)) {
							ledge = true;
							break;
						}

						if (Game.tileFlag(tileX, tileY, 65535)) {
							break;
						}
					}
				}

				if (ledge) {
					super.state = 22;
					this.heading = this.direction;
					this.playAction(56, false);
					this.applySpeed(2432);
					this.setFlag(16384);
					return;
				}
			}

			if (this.direction == 0) {
				this.playAnimation(139, false);
			} else if (this.direction == 4) {
				this.playAnimation(138, false);
			} else {
				this.playAnimation(134, false);
				if (this.direction == 6 || this.direction == 5 || this.direction == 7) {
					this.setFlag(1);
				}
			}

			this.applySpeed(1792);
			this.setFlag(2048);
		} else if (turn == 2) {
			if (restart || this.direction != this.heading || !this.hasFlag(2048)) {
				if (this.direction == 0) {
					this.playAnimation(139, false);
				} else if (this.direction == 4) {
					this.playAnimation(138, false);
				} else {
					this.playAnimation(134, false);
					if (this.direction == 6 || this.direction == 5 || this.direction == 7) {
						this.setFlag(1);
					}
				}

				this.setFlag(2048);
			}

			this.heading = this.direction;
			this.applySpeed(1792);
			this.setFlag(2048);
		} else {
			this.heading = this.direction;
			this.animTick = 0;
			this.playAction(5, false);
			this.applySpeed(1792);
			this.clearFlag(2048);
		}

	}

	final void sayRandomLine(int group, int exclude) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		int pick;

		while ((pick = Game.random(0, speechRanges[group + 1] - speechRanges[group] - 1)) == exclude) {
			;
		}

		showMessage(Game.texts[speechRanges[group] + pick], speechChances[group]);
	}

	static void showMessage(String text, int chance) {
		if (integrityKeyB != SplashCanvas.keyTable[19]) {
			return;
		}
		if (messageTimer > -100) {
			return;
		}
		if (message != null) {
			return;
		}
		if (Game.random(0, 100) <= chance) {
			message = TextWrapper.wrapText(text, Game.font, 101, false);
			messageTimer = text.length() + 10;
			messageScroll = 0;
		}

	}

	private int findNearbyPickup() {
		if (integrityKeyA != SplashCanvas.keyTable[18]) {
			return 0;
		}
		if (Entity.pickups == null) {
			return -1;
		}

		for (int i = 0; i < Entity.pickups.length; ++i) {
			Entity pickup;
			if ((pickup = Entity.pickups[i]) != null && pickup.typeId == 47 && pickup.state == 1
					&& pickup.vars[5] >= 0 && pickup.active
					&& Entity.distance(pickup.pos[0], pickup.pos[1], this.pos[0], this.pos[1]) < interactRange) {
				return i;
			}
		}

		return -1;
	}
}
