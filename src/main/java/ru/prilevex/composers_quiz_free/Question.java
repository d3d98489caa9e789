package ru.prilevex.composers_quiz_free;

/**
 * Note that res2 goes to infoId and res3 to audioId, not in argument order.
 */
class Question {
  Integer composerId;
  String title;
  int textId, audioId, infoId;
  Question(Integer id, String text, int res1, int res2, int res3) {
    this.composerId = id;
    this.title = text;
    this.textId = res1;
    this.infoId = res2;
    this.audioId = res3;
    }
  }
