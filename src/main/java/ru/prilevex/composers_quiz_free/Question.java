/*
 * Holds one quiz item: a composer id, a title, and text, info and audio ids.
 */
package ru.prilevex.composers_quiz_free;

class Question {
  Integer composerId;
  String title;
  int textId, audioId, infoId;
  Question(Integer id, String text, int textId, int infoId, int audioId) {
    this.composerId = id;
    this.title = text;
    this.textId = textId;
    this.infoId = infoId;
    this.audioId = audioId;
    }
  }
